/*
 * Application subclass that, after base setup, registers this app's preference defaults through
 * PrefDefaults.
 */
package jp.selmelor.slidenotespro.data;

public class App extends jp.selmelor.base.data.BaseApp
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		new PrefDefaults(instance);
	}
	
}
