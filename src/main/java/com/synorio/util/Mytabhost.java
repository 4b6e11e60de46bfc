/*
 * A TabHost that counts the tabs added through its addTab override, and exposes that count through
 * getTabCount.
 */
package com.synorio.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class Mytabhost extends TabHost {
  private int tabCount;

  public Mytabhost(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public int getTabCount() {
    return tabCount;
  }

  // 向TabHost添加Tab
  public void addTab(TabSpec tabSpec) {
    // The count rises before the tab is added, so it still counts a tab whose super.addTab call
    // throws.
    tabCount++;
    super.addTab(tabSpec);
  }
  
  // 设置当前Tab
  public void setCurrentTab(int tabIndex){
  	super.setCurrentTab(tabIndex);
  }

}
