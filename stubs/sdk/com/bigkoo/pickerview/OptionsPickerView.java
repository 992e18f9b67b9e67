// Stand-in for Android-PickerView's option picker (com.bigkoo.pickerview.OptionsPickerView).
// It is a stand-in, not the vendor's code: TimeActivity only declares a field of this type.
package com.bigkoo.pickerview;

/**
 * The option picker type; the app never makes one.
 */
public class OptionsPickerView {
}
