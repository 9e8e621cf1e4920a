/*
 * Holds the integer view ids that the SDK's code-built screens set with setId and look up with
 * findViewById, since these views have no XML resources. The nested id class numbers them one
 * after another from 1. RelativeLayout rules such as BELOW point at these values, so the toast and
 * picker layouts depend on them staying distinct within a screen.
 */
package com.jalrorex.sdkadvanced;

final class APIBR {

	/**
	 * Each value must stay unique within a screen, since findViewById returns the first match.
	 */
	static final class id {

		/**
		 * Numbering starts at 1 rather than 0 because RelativeLayout treats a rule anchor of 0 as
		 * no anchor, so a BELOW rule naming an id of 0 would be ignored.
		 */
		public static final int parent_layout_rl = 1;
		public static final int title_bar_tv = 2;
		public static final int back_iv = 3;
		public static final int sticker_rl = 4;
		public static final int charge_screen_charge_or_enter_card_manually_iv = 5;
		public static final int charge_screen_price_iv = 6;
		public static final int enter_card_screen_charge_iv = 7;
		public static final int enter_card_screen_keypad_0_iv = 8;
		public static final int enter_card_screen_keypad_1_iv = 9;
		public static final int enter_card_screen_keypad_2_iv = 10;
		public static final int enter_card_screen_keypad_3_iv = 11;
		/**
		 * The card type picker reuses this id for its own scroll view, so the name need not match
		 * the screen that uses it.
		 */
		public static final int enter_card_screen_keypad_4_iv = 12;
		public static final int enter_card_screen_keypad_5_iv = 13;
		public static final int enter_card_screen_keypad_6_iv = 14;
		public static final int enter_card_screen_keypad_7_iv = 15;
		public static final int enter_card_screen_keypad_8_iv = 16;
		public static final int enter_card_screen_keypad_9_iv = 17;
		public static final int enter_card_screen_keypad_delete_iv = 18;
		public static final int processing_screen_sticker_rl = 19;
		/**
		 * The toast's message view is laid out BELOW the view carrying this id, so this id and the
		 * message id must stay different.
		 */
		public static final int processing_screen_price_iv = 20;
		public static final int enter_card_screen_keypad_abc_iv = 21;
		public static final int email_receipt_screen_email_receipt_iv = 22;
		/**
		 * Rows 75 to 79 also carry tags 0 to 4, which give their position in the picker's
		 * selection list; click handling reads the tag, not these ids.
		 */
		public static final int email_receipt_screen_no_thanks_iv = 23;
		public static final int signature_screen_clear_canvas_iv = 24;
		public static final int signature_screen_ok_button = 25;
		public static final int enter_card_screen_card_no_et = 26;
		public static final int enter_card_screen_expiration_et = 27;
		/**
		 * Every picker row holds a check image with this same id; each lookup starts from a single
		 * row, so it finds that row's own image rather than the first match in the screen.
		 */
		public static final int enter_card_screen_cvv_cvc_et = 28;
		public static final int enter_card_screen_zip_code_et = 29;
		public static final int enter_card_screen_billing_street_et = 30;
		public static final int enter_card_screen_invoice_et = 31;
		/**
		 * The card type picker anchors its scroll view below the view with this id.
		 */
		public static final int history_sub_title_rl = 32;
		public static final int history_sub_title_back_iv = 33;
		public static final int history_sub_title_search_iv = 34;
		public static final int history_sub_title_text_tv = 35;
		public static final int history_sub_card_type_tv = 36;
		public static final int history_sub_date_tv = 37;
		public static final int history_sub_time_tv = 38;
		public static final int history_sub_card_number_tv = 39;
		public static final int history_sub_amount_tv = 40;
		public static final int history_sub_arrow_iv = 41;
		public static final int detail_screen_customer_name_tv = 42;
		public static final int detail_screen_transaction_type_tv = 43;
		public static final int detail_screen_total_amount_tv = 44;
		public static final int detail_screen_date_and_time_tv = 45;
		public static final int detail_screen_card_number_tv = 46;
		public static final int detail_screen_signature_iv = 47;
		public static final int detail_screen_scroll_view = 48;
		public static final int history_sub_last_4_digits_tv = 49;
		public static final int history_sub_last_4_digits_static = 50;
		public static final int history_sub_amount_static = 51;
		public static final int detail_editable_rl = 52;
		public static final int save_button_right_side_top = 53;
		public static final int search_screen_date_range_rl = 54;
		public static final int search_screen_amount_range_rl = 55;
		public static final int search_screen_authorization_code_rl = 56;
		public static final int search_screen_card_type_rl = 57;
		public static final int search_screen_last_4_digits_rl = 58;
		public static final int search_screen_date_range_tv = 59;
		public static final int search_screen_amount_range_tv = 60;
		public static final int search_screen_authorization_code_tv = 61;
		public static final int search_screen_card_type_tv = 62;
		public static final int search_screen_last_4_digits_tv = 63;
		public static final int search_screen_sv = 64;
		public static final int search_screen_search_iv = 65;
		public static final int select_range_screen_first_rl = 66;
		public static final int select_range_screen_second_rl = 67;
		public static final int select_range_screen_first_tv = 68;
		public static final int select_range_screen_second_tv = 69;
		public static final int editable_amount_screen_tv = 70;
		public static final int detail_screen_action_iv = 71;
		public static final int toast_title_bar_tv = 72;
		public static final int toast_message_tv = 73;
		public static final int email_receipt_screen_add_email_iv = 74;
		public static final int card_type_picker_visa_rl = 75;
		public static final int card_type_picker_master_card_rl = 76;
		public static final int card_type_picker_discover_rl = 77;
		public static final int card_type_picker_amex_rl = 78;
		public static final int card_type_picker_all_rl = 79;
		public static final int card_type_picker_check_iv = 80;
		public static final int email_screen_name_et = 81;
		public static final int email_screen_email_et = 82;

	}

	/**
	 * Declares no members.
	 */
	static final class string {

	}
}
