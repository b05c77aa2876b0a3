/*
 * Holds the view-type strings that the control manager compares with each model item's view field
 * to decide which control class to build.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget.controls;

public class ControlsConstant {

	public static final String TYPE_IMAGE_VIEW = "ImageView";
	public static final String TYPE_TEXT_VIEW = "TextView";
	public static final String TYPE_EDIT_TEXT = "EditText";
	public static final String TYPE_SPINNER = "Spinner";
	public static final String TYPE_RADIO_BUTTON = "RadioButton";
	public static final String TYPE_QA_VIEW = "QAView";
	
}
