package com.synorio.wwp;

import android.app.Activity;

public class ScPicFullScreenActivity extends Activity {
}
