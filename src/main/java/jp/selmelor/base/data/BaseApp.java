/*
 * An Application subclass that stores itself in a static field during onCreate, so getInstance
 * returns null until then.
 */
package jp.selmelor.base.data;

import android.app.Application;
import android.content.Context;

public abstract class BaseApp extends Application {

	protected static Context instance;
	public static Context getInstance() { return BaseApp.instance; }

	@Override
	public void onCreate() {
		super.onCreate();
		BaseApp.instance = this;
		
	}
}
