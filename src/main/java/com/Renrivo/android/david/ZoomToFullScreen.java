package com.Renrivo.android.david;

import android.view.View;
import android.widget.ImageButton;

import com.Renrivo.android.Helpers.Logger;

import java.util.ArrayList;

/**
 * Zoom to full-screen globally
 */
public class ZoomToFullScreen {

  /** Array mit allen Views, die ausgeblendet werden müssen */
  private ArrayList<View> m_alViewsToHideInFullScreen  = new ArrayList<View>();

  /** Das Gegenteil (nur im FullScreen sichtbar) */
  private ArrayList<View> m_alViewsToShowInFullScreen  = new ArrayList<View>();

  /** Liste um die vorherigen Sichtbarkeiten der zu versteckenden zu speichern */
  private ArrayList<Integer> m_alnPreviousVisibility   = new ArrayList<Integer>();

  /** Ob der Vollbildmodus gerade aktiv ist */
  private boolean m_bInFullScreen = false;

  /**
   * Function to set the two Buttons across which the FullScreen might be accessed (and left)
   * 
   * @param _bttnZoomToNormalView Button zum NICHT-Vollbildmodus
   * @param _bttnZoomToFullScreen Button zum Vollbildmodus
   */
  public void setZoomInButtons(final ImageButton _bttnZoomToNormalView, final ImageButton _bttnZoomToFullScreen) {
    Logger.enter();
    // Both buttons are needed; if either is null, neither gets a listener and only an error is
    // logged.
    if ((_bttnZoomToNormalView != null) && (_bttnZoomToFullScreen != null)) {
      // The listeners read the lists at click time, so views added or cleared after this call
      // still take effect.
      _bttnZoomToNormalView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View _v) {
          // Only the normal-view button is shown or hidden here; the full-screen button's
          // visibility is never changed.
          _bttnZoomToNormalView.setVisibility(View.GONE);
          m_bInFullScreen = false;
          for (int i = 0; i < m_alViewsToHideInFullScreen.size(); i++) {
            // Each view is paired with its saved visibility by index. Before the first full-screen
            // click the saved value is still 0, which is View.VISIBLE.
            m_alViewsToHideInFullScreen.get(i).setVisibility(m_alnPreviousVisibility.get(i));
          }
          
          for (View currentView : m_alViewsToShowInFullScreen) {
            // Show-only views become GONE whatever their state was before.
            currentView.setVisibility(View.GONE);
          }
        }// onClick()
      });

      _bttnZoomToFullScreen.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View _v) {
          _bttnZoomToNormalView.setVisibility(View.VISIBLE);
          View currentView;
          // Alle Views, die verschwinden müssen, ausblenden und merken
          for (int i = 0; i < m_alViewsToHideInFullScreen.size(); i++) {
            currentView = m_alViewsToHideInFullScreen.get(i);
            // The state is saved just before hiding, so leaving full screen puts it back.
            if (!m_bInFullScreen) {
              m_alnPreviousVisibility.set(i, currentView.getVisibility());
            }
            currentView.setVisibility(View.GONE);
          }
          m_bInFullScreen = true;

          for (View currentView2 : m_alViewsToShowInFullScreen) {
            currentView2.setVisibility(View.VISIBLE);
          }
        }// onClick()
      });
    } else {
      Logger.e("Keiner der Buttons darf null sein!");
    }
  }
  /**
   * fügt einzelne views zu den View hinzu, die im Vollbild-Modus ausgeblendet werden müssen.
   * @param _view
   */
  public void addViewToHide(View _view) {
    m_alViewsToHideInFullScreen.add(_view);
    // This placeholder keeps both lists the same length, so the index pairing holds.
    m_alnPreviousVisibility.add(0);
  }
  /**
   * fügt einzelne views zu den View hinzu, die im Vollbild-Modus eingeblendet werden müssen.
   * @param _view
   */
  public void addViewToShow(View _view){
    m_alViewsToShowInFullScreen.add(_view);
  }
  /**
   * leert die Listen für alle Hide und alle Show views
   */
  public void reset() {
    // All three lists are cleared together to keep each hidden view aligned with its saved
    // visibility.
    m_alViewsToHideInFullScreen.clear();
    m_alViewsToShowInFullScreen.clear();
    m_alnPreviousVisibility.clear();
  }
}
