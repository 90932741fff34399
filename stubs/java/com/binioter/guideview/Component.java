// Stand-in for GuideView (com.binioter.guideview): a piece of a guide overlay, its view and where
// it sits against the highlighted target.
package com.binioter.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {
    View getView(LayoutInflater inflater);

    /** The side of the target the view sits on. */
    int getAnchor();

    /** How the view lines up with the target along that side. */
    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
