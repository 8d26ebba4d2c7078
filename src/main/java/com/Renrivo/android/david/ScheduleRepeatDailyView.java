package com.Renrivo.android.david;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.NumberPickerDialogBuilder;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.TRecurrenceRec;

import java.util.UUID;

/**
 * Edits a daily recurrence with two choices: every N days (FIRST) or daily (SECOND). The result is
 * returned as the rule's int value.
 */
public class ScheduleRepeatDailyView extends ChangeSomethingBaseView implements NumberPickerDialogBuilder.INumberPickerDialogCallback {
  /**Gewählter Wiederholungstyp.*/
  private TRecurrenceRec.eRecurrenceSubTypes m_eRecurrenceSubType;
  /**Aktuell gewählte Wiederholungsregel.*/
  private TRecurrenceRec m_recurrenceRec = null;
  /**Erste Wiederholungsregel (Alle N Tage).*/
  private TRecurrenceRec m_recurrenceRecFirst = null;
  /**Zweite Wiederholungsregel (Täglich).*/
  private TRecurrenceRec m_recurrenceRecSecond = null;
  
  private RelativeLayout m_rlFirst = null;
  private RelativeLayout m_rlSecond = null;
  
  private TextView m_tvFirst = null;
  private TextView m_tvSecond = null;

  private String[] m_straSerieDay = null;
  
  private View[] m_vaViewsToChangeBackground = new View[2];
  
  @Override
  public void onCreate( Bundle _savedInstanceState ) {
    super.onCreate( _savedInstanceState );
    
    m_straSerieDay = David.getLangParser().getTextArray("SERIE_DAY");
    
    m_recurrenceRec = new TRecurrenceRec();
    // A missing extra is read as 0.
    m_recurrenceRec.readIntValue(getReceivedDataIntent().getIntExtra("INTENT_EXTRA_NAME_INTEGER_VALUE", 0));
    
    // Dann werden jetzt die Daten vorgefüllt:
    if(m_recurrenceRec.isRecurring())
    {
      // Welcher Wiederholungstyp war es:
      if(m_recurrenceRec.SubType == TRecurrenceRec.eRecurrenceSubTypes.FIRST)
      {
        // The received rule becomes the edited one; the other choice gets a fresh default rule, so
        // switching rows shows a valid text.
        m_recurrenceRecFirst = m_recurrenceRec;
        m_recurrenceRecSecond = new TRecurrenceRec();
        m_recurrenceRecSecond.setDaily();
      }
      else // d.h. zweiter:
      {
        m_recurrenceRecSecond = m_recurrenceRec;
        m_recurrenceRecFirst = new TRecurrenceRec();
        m_recurrenceRecFirst.setDaily(1);
      }
    }
    else// Nicht recurring:
    {
      m_recurrenceRecSecond = new TRecurrenceRec();
      m_recurrenceRecSecond.setDaily();
      m_recurrenceRecFirst = new TRecurrenceRec();
      m_recurrenceRecFirst.setDaily(1);
      // A non-recurring input preselects every N days, with N = 1.
      m_recurrenceRec = m_recurrenceRecFirst;
    }
    // createValuesSnapshot reads both m_recurrenceRec and this field, so both must be set before
    // the snapshot below.
    m_eRecurrenceSubType = m_recurrenceRec.SubType;
    // InitialValuesSnapshot wird deshalb erst an diese Stelle ausgeführt.
    createInitialValuesSnapshot();
    
    // Initialisierung der Objekte:
    m_rlFirst = (RelativeLayout)findViewById(R.id.rlFirst);
    // Row tags 0 and 1 are read back in LayoutOnCLickListenerClass to tell which row was clicked.
    m_rlFirst.setTag(0);
    m_rlSecond = (RelativeLayout)findViewById(R.id.rlSecond);
    m_rlSecond.setTag(1);
    // Der Layouts bekommen den OnCLickListener zugewiesen:
    LayoutOnCLickListenerClass layoutOnCLickListenerClass = new LayoutOnCLickListenerClass();
    m_rlFirst.setOnClickListener(layoutOnCLickListenerClass);
    m_rlSecond.setOnClickListener(layoutOnCLickListenerClass);
    // Hintergrundfarben der Views, die bei Klick eingefärbt werden sollen:
    m_vaViewsToChangeBackground[0] = m_rlFirst;
    m_vaViewsToChangeBackground[1] = m_rlSecond;
    
    m_tvFirst = (TextView)findViewById(R.id.tvFirst);
    m_tvSecond = (TextView)findViewById(R.id.tvSecond);

    // Text für den zweiten setzen (der ist fest!):
    m_tvSecond.setText(StaticMethodsLocal.getCalendarRepeatText(m_recurrenceRecSecond));
    
    setBackgroundColors(m_vaViewsToChangeBackground, m_eRecurrenceSubType.ordinal());

    setFirstText();
  }// Ende onCreate()
  
  @Override
  public void onStop() {
     super.onStop();
  }
  
  /**Setzt den Text im ersten TextView basierend auf dem m_recurrenceRecFirst.*/
  private void setFirstText()
  {
    Logger.enter();
    m_tvFirst.setText(StaticMethodsLocal.getCalendarRepeatText(m_recurrenceRecFirst));
  }// o setFirstText()
  
  @Override
  /*Erstellt anhand der aktuellen Werte des Fenster einen Werte-String, anhand dessen Änderungen
   * identifiziert werden können.*/
  protected String createValuesSnapshot()
  {
    Logger.enter();
    // Reihenfolge der Werte:
    // 1. intValue von m_recurrenceRec
    // 2. Name von m_eRecurrenceSubType
    String strValues = "";
    // The format is ";<intValue>;<SubType name>;". Any change to the rule or to the selected row
    // changes the string.
    strValues += ";" + m_recurrenceRec.getIntValue();
    
    strValues += ";" + m_eRecurrenceSubType.name();
    strValues += ";";
    return strValues;
  }// o createValuesSnapshot()
  
  @Override
  /**Fügt alle relevanten Daten dem ReturnIntent zu.*/
  protected void addDataToReturnIntent()
  {
    Logger.enter();
    // Only the int value of the currently selected rule is returned.
    getReturnDataIntent().putExtra("INTENT_EXTRA_NAME_INTEGER_VALUE", m_recurrenceRec.getIntValue());
  }
  @Override
  protected void inflateSubLayout()
  {
    Logger.enter();
    // Spezialisiertes Layout einfügen:
    addViewToLayout(R.layout.schedule_repeat_two_selections_view);
  }// o inflateSubLayout()
  
  private class LayoutOnCLickListenerClass implements View.OnClickListener {

    @Override
    public void onClick( View _v ) {
      Logger.enter("LayoutOnCLickListenerClass.onClick()");
      Object oTag = _v.getTag();
      // Clicks on views without an Integer tag are only logged.
      if(!(oTag instanceof Integer))
      {
        Logger.e("Tag war nicht vom Typ Integer");
      }
      else
      {
        int nSelected = ((Integer)oTag).intValue();
        if(nSelected == 0)
        {
          // Ersten wählen (alle N Tage):
          m_recurrenceRec = m_recurrenceRecFirst;
          // Nur wenn es 0 ist, den auf 1 setzen:
          // Ansonsten hat der Nutzer schon selber etwas wählen müssen.
          if(m_recurrenceRec.daily_evday.intValue == 0)
          {
            // 0 is outside the picker's range of 1 to 255, so it is raised to 1. A value the user
            // already chose is kept.
            m_recurrenceRec.daily_evday.intValue = 1;
          }
          // Reapplied so the selected rule is in every-N-days form before the picker opens.
          m_recurrenceRec.setDaily(m_recurrenceRec.daily_evday.intValue);
          m_eRecurrenceSubType = TRecurrenceRec.eRecurrenceSubTypes.FIRST;
          // Jetzt DialogBox zum wählen des ersten Wertes der ersten Subwiederholungsregel:
          try
          {
            // NumPickerBuilder wird erstellt und der Activity direkt übergeben:
            NumberPickerDialogBuilder npdb;
            if(David.m_settings.isGerman()) {
              npdb = new NumberPickerDialogBuilder(ScheduleRepeatDailyView.this, ScheduleRepeatDailyView.this, "Weiter");
            } else {
              npdb = new NumberPickerDialogBuilder(ScheduleRepeatDailyView.this, ScheduleRepeatDailyView.this, "Continue");
            }
            npdb.setMinValue(1);
            npdb.setMaxValue(255);
            // Not cancelable, so the dialog only closes through a picked value.
            npdb.setOnCancelable(false);
            npdb.setSelection(m_recurrenceRec.daily_evday.intValue);
            npdb.setDynamicTitle(m_straSerieDay[0] + " ", " " + m_straSerieDay[5]);
            // Value 1 gets its own title instead of the "N days" form.
            npdb.setDifferentTitleForSpecialValue(m_straSerieDay[3] + " " + m_straSerieDay[4], 1);
            npdb.create();
            npdb.show();
          }
          catch(Exception e)
          {
            Logger.e("Ausnahme 089_0001: ", e);
          }
        }
        else
        {
          // Zweiten wählen (täglich):
          m_recurrenceRec = m_recurrenceRecSecond;
          m_eRecurrenceSubType = TRecurrenceRec.eRecurrenceSubTypes.SECOND;
        }
        // The highlight switches right away, before a number has been picked.
        setBackgroundColors(m_vaViewsToChangeBackground, m_eRecurrenceSubType.ordinal());
      }// o Tag war korrekt
    }
  }
  /**Callback des NumberPickerDialogBuilders: übernimmt die gewählte Anzahl Tage
   * in die erste Subwiederholungsregel und aktualisiert den Text.*/
  @Override
  public void onNumberPicked( int _iPickedNumber, UUID _uuidIdentifier ) {
    Logger.enter();
    // The picker is opened only from the first row, so m_recurrenceRec is the every-N-days rule
    // here. The UUID is not used.
    m_recurrenceRec.setDaily(_iPickedNumber);
    setFirstText();
  }// o onNumberPicked()
  
}
