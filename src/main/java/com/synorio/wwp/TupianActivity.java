package com.synorio.wwp;

import android.app.Activity;

public class TupianActivity extends Activity {
}
