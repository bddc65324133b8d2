/*
 * Holds the names of the localized strings the SDK works with, in a fixed order, together with a
 * shared map for translated text. Both are static and are set up once by the static initializer
 * when the class is first used. The names cover login and account binding, protocol and permission
 * prompts, sharing and network errors, Google Play billing, Amazon login and purchases, and
 * real-name entry.
 */
package com.privirix.qcsdk.auth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * All members are static, so instances carry no state.
 */
public class LocalizationKeys {
    /**
     * Public, static and not final, so any code can replace the map or change its entries. It
     * starts empty and nothing in this class fills it. HashMap has no locking, so callers that use
     * it from several threads must coordinate access themselves.
     */
    public static HashMap<String, String> translationCache;
    /**
     * Read-only view: calling add, remove or set on it throws UnsupportedOperationException. The
     * order follows the literal below, so code that walks the list sees the names in this order.
     */
    public static final List<String> keys;

    static {
        // Arrays.asList is copied into an ArrayList before wrapping, so the list keeps no link to
        // the temporary array. Several names, such as qc_sdk_android_login_amazon_cancel and
        // qc_sdk_android_msg_amazon_login_retry, are the same strings passed as the second
        // argument of ActivityUtil.getLocalizedString in this package.
        keys = Collections.unmodifiableList(new ArrayList<>(Arrays.asList("qc_sdk_login_qc",
                "qc_sdk_login_google_game", "qc_sdk_login_google", "qc_sdk_login_facebook", "qc_sdk_txt_or",
                "qc_sdk_twitter", "qc_sdk_login_tw", "qc_sdk_login_guest", "qc_sdk_guest", "qc_sdk_account_qc",
                "qc_sdk_facebook", "qc_sdk_google", "qc_sdk_google_game", "qc_sdk_phone",
                "qc_sdk_android_login_failed_google", "qc_sdk_login_account", "qc_sdk_input_account_or_email",
                "qc_sdk_msg_input_account_or_email", "qc_sdk_pwd_forget", "qc_sdk_login", "qc_sdk_guest_login_error",
                "qc_sdk_guest_login_failed", "qc_sdk_input_email", "qc_sdk_input_validation_code", "qc_sdk_code_get",
                "qc_sdk_input_password", "qc_sdk_input_password_repeat", "qc_sdk_register", "qc_sdk_register_title",
                "qc_sdk_protocol_accept_protocol", "qc_sdk_protocol_service", "qc_sdk_protocol_privacy",
                "qc_sdk_msg_register_success", "qc_sdk_change_password", "qc_sdk_account_bind", "qc_sdk_other",
                "qc_sdk_bind_email2", "qc_sdk_bind_account_none", "qc_sdk_bind_account_success",
                "qc_sdk_account_info_email2", "qc_sdk_terms_of_use", "qc_sdk_privacy_agreement", "qc_sdk_logout",
                "qc_sdk_bind", "qc_sdk_account_have", "qc_sdk_account_no", "qc_sdk_bind_title_google",
                "qc_sdk_bind_msg_content", "qc_sdk_bind_no", "qc_sdk_bind_account", "qc_sdk_bind_account_current",
                "qc_sdk_unbind", "qc_sdk_msg_bind_user_info_success", "qc_sdk_bind_account_already",
                "qc_sdk_unbind_account_success", "qc_sdk_unbind_account_failed", "qc_sdk_unbind_text",
                "qc_sdk_msg_bind_email_success", "qc_sdk_policy", "qc_sdk_desc_welcome",
                "qc_sdk_android_desc_permission_required", "qc_sdk_android_desc_permission_goto_settings",
                "qc_sdk_android_desc_permission_phone_state", "qc_sdk_android_desc_permission_store_state",
                "qc_sdk_android_permission_required", "qc_sdk_agree", "qc_sdk_confirm", "qc_sdk_cancel", "qc_sdk_warn",
                "qc_sdk_desc_protocol_disagree_warning", "qc_sdk_exit_game", "qc_sdk_back_to_see", "qc_sdk_bind_email",
                "qc_sdk_bind_phone_num", "qc_sdk_close", "qc_sdk_android_input_email", "qc_sdk_input_phone_number",
                "qc_sdk_msg_please_agree_user_protocol", "qc_sdk_login_yet_not", "qc_sdk_account_info_email",
                "qc_sdk_android_msg_change_password_success_and_relogin", "qc_sdk_input_account_pwd",
                "qc_sdk_msg_logout_success", "qc_sdk_acct_format_illegal", "qc_sdk_phone_format_illegal",
                "qc_sdk_email_format_illegal", "qc_sdk_giab_network_down", "qc_sdk_oauth_to_sdk_server_failed",
                "qc_sdk_msg_payment_verification_failed", "qc_sdk_change_password_failed", "qc_sdk_login_failed",
                "qc_sdk_register_failed", "qc_sdk_create_guest_failed", "qc_sdk_bind_account_failed",
                "qc_sdk_query_user_info_failed", "qc_sdk_send_captcha_code_failed", "qc_sdk_msg_fb_login_unknown_err_msg",
                "qc_sdk_msg_twitter_login_unknown_err_msg", "qc_sdk_bind_phone_already", "qc_sdk_android_login_success",
                "qc_sdk_msg_change_password_success", "qc_sdk_send_email_code", "qc_sdk_log_off", "qc_sdk_go_repay",
                "qc_sdk_chart_service", "qc_sdk_account_is_frozen", "qc_sdk_account_id", "qc_sdk_login_phone",
                "qc_sdk_bind_phone", "qc_sdk_mobile_phone", "qc_sdk_unbind_phone_text", "qc_sdk_line_add",
                "qc_sdk_msg_init_retry", "qc_sdk_android_share_auth_fail", "qc_sdk_android_share_bad_url",
                "qc_sdk_android_share_conn_to_server_fail", "qc_sdk_android_share_ssl_fail",
                "qc_sdk_android_share_file_err", "qc_sdk_android_share_file_not_found", "qc_sdk_android_share_host_lookup",
                "qc_sdk_http_err", "qc_sdk_android_proxy_auth_fail", "qc_sdk_android_share_redirect_loop",
                "qc_sdk_android_share_time_out", "qc_sdk_android_share_too_many_req", "qc_sdk_android_share_unsafe_res",
                "qc_sdk_android_share_unsupport_auth_scheme", "qc_sdk_android_share_unsupport_url_scheme",
                "qc_sdk_android_giab_purchase_cancelled", "qc_sdk_android_giab_purchase_failed",
                "qc_sdk_android_giab_get_skudetail_failed", "qc_sdk_android_giab_disconnect_to_google_play",
                "qc_sdk_android_giab_timeout_conn_to_google_play", "qc_sdk_android_giab_feature_not_support",
                "qc_sdk_android_giab_function_not_support", "qc_sdk_android_giab_item_unavailable",
                "qc_sdk_android_giab_err", "qc_sdk_code_resend", "qc_sdk_android_google_purchase_err",
                "qc_sdk_login_facebook_cancel", "qc_sdk_msg_password_number", "qc_sdk_android_login_failed_google_game",
                "qc_sdk_bind_email_no", "qc_sdk_msg_fb_login_retry", "qc_sdk_msg_twitter_login_retry",
                "qc_sdk_android_amazon", "qc_sdk_android_login_amazon", "qc_sdk_android_msg_amazon_login_retry",
                "qc_sdk_android_msg_amazon_login_unknown_err_msg", "qc_sdk_android_amazoniap_disconnect",
                "qc_sdk_android_amazoniap_ack_failed", "qc_sdk_android_login_amazon_cancel", "qc_sdk_next_step",
                "qc_sdk_input_name", "qc_sdk_input_idcard_no", "qc_sdk_select_birthday", "qc_sdk_input_address",
                "qc_sdk_input_phone", "qc_sdk_input_idcard_date", "qc_sdk_input_idcard_organ",
                "qc_sdk_select_birthday_error", "qc_sdk_idcard_no_error", "qc_sdk_real_name")));
        // Set after keys inside the same static block, so both are ready before any other code can
        // read the class's fields.
        translationCache = new HashMap<>();
    }
}
