/* Stand-in for android.test.AndroidTestCase, which Android serves only as a compile stub that
 * throws "Stub!": a JUnit 3 test case holding the Context its runner sets. */
package android.test;

import android.content.Context;

import junit.framework.TestCase;

public class AndroidTestCase extends TestCase {
	protected Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
