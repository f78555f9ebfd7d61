/*
 * Both methods have the same signatures as the support Fragment's own public methods, so a
 * Fragment meets this interface just by declaring it, and the managers depend only on these two
 * calls.
 */
package br.com.obvavio.grip.interfaces;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

/**
 * What the managers call on the fragment that they serve.
 */
public interface IFragment {

    FragmentActivity getActivity();

    Resources getResources();
}
