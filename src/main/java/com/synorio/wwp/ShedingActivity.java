package com.synorio.wwp;

import android.app.Activity;

public class ShedingActivity extends Activity {
}
