package com.synorio.wwp;

import android.app.Activity;

public class UpdateActivity extends Activity {
}
