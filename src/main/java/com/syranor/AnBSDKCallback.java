package com.syranor;

/**
 * Result callback of every SDK call: the binder and the engine glue implement it, and the
 * Firebase, Google and billing wrappers answer through it.
 */
public interface AnBSDKCallback
{
	void onSuccess(String result);

	void onFail(String result);
}
