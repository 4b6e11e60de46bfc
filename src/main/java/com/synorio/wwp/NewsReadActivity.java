package com.synorio.wwp;

import android.app.Activity;

public class NewsReadActivity extends Activity {
}
