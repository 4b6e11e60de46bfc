/*
 * Holds two process-wide values for the app's screens: the offline setting string, which
 * WwpActivity sets during startup, and a night-theme flag. They start as an empty string and false
 * and are kept only in memory.
 */
package com.synorio.wwp;

import android.app.Application;

public class WwpApplication extends Application {
    private String global_offline = "";
	private boolean isNight;
			/**
		     * 得到全局变量
		     */
		    public String getGlobalVariable()
		    {
		        return global_offline;
		    }
		    
		    /**
		     * 设置全局变量
		     */
		    public void setGlobalVariable(String globalVariable)
		    {
		        this.global_offline = globalVariable;
		    }
		    /**
		     * 得到主题变量
		     */
		    public boolean getGlobalThemeVariable()
		    {
		        return this.isNight;
		    }
		    public void setGlobalThemeVariable(boolean globalVariable)
		    {
		        this.isNight = globalVariable;
		    }
			 
}
