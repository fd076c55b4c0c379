package com.ei.form.item;

import android.content.Intent;

/**
 * A form item that starts an activity through its form and receives the result.
 */
public interface EIRequestActivityForResultInterface {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
