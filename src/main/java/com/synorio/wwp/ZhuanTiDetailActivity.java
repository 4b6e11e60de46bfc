package com.synorio.wwp;

import android.app.Activity;

public class ZhuanTiDetailActivity extends Activity {
}
