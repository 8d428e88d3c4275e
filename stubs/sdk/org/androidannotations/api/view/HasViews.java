/*
 * Local replacement of AndroidAnnotations 3.3.2's org.androidannotations.api.view.HasViews.
 * Why: the 3.3.2 jar declares "View findViewById(int)", but API 26+ declares the generic
 * "<T extends View> T findViewById(int)" in Activity and View (final in View), so AA's generated
 * and the committed X_ classes cannot implement the jar's interface. This declaration has the
 * same erasure (findViewById(I)Landroid/view/View;), so the jar's other classes stay
 * binary-compatible with it. Compiled with the app, it takes the jar's place.
 */
package org.androidannotations.api.view;

import android.view.View;

public interface HasViews {

    <T extends View> T findViewById(int id);
}
