/*
 * Provides the shared shell for the section screens: it loads the main_menu layout, finds the top
 * bar, the five-icon bottom bar and the body container, and registers itself with ActivityManager.
 * Subclasses call super.onCreate first, then restyle the top bar and add their own views to body.
 * Each bottom-bar tap calls ActivityManager.finishActivities and then starts the chosen section
 * without animation. Each resume refreshes the unread-surprises badge. While the soft keyboard is
 * up the bottom bar is hidden, unless a subclass has set bottomBarHidden.
 */
package com.bravavel.pildoras.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevan.urufarma.R;
import com.bravavel.pildoras.model.ActivityManager;
import com.bravavel.pildoras.model.AppData;
import com.bravavel.pildoras.model.Surprises;
import com.bravavel.pildoras.widget.LinearLayoutThatDetectsSoftKeyboard;

/**
 * Listens to body for soft-keyboard changes; subclasses supply only leftTopBarButtonClicked.
 */
public abstract class MenuActivity extends BaseActivity implements
    LinearLayoutThatDetectsSoftKeyboard.Listener {
  protected FrameLayout topBar;
  protected Button leftButton;
  protected FrameLayout surpriseLayout;
  protected ImageView rightButton;

  protected LinearLayout bottomBar;
  protected ImageView bottomBarCalendar;
  protected ImageView bottomBarPillList;
  protected ImageView bottomBarHealth;
  protected ImageView bottomBarQuerys;
  protected ImageView bottomBarMap;

  protected LinearLayoutThatDetectsSoftKeyboard body;

  protected ImageView sectionImageView;

  private TextView surprisesTV;

  /**
   * When true, onSoftKeyboardShown leaves the bottom bar as it is. Nothing in this class sets it
   * to true, so subclasses own it.
   */
  protected boolean bottomBarHidden = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The order matters: the layout must be set before initialize can find its views, and
    // listeners dereferences the fields that initialize fills.
    this.setContentView(R.layout.main_menu);
    this.initialize();
    this.listeners();

    // Registers this screen with ActivityManager, whose finishActivities runs before every
    // bottom-bar navigation.
    ActivityManager.addActivity(this);
  }

  private void initialize() {
    this.topBar = (FrameLayout)this.findViewById(R.id.topBar);
    this.leftButton = (Button)this.findViewById(R.id.leftButton);
    this.surpriseLayout = (FrameLayout)this.findViewById(R.id.surpriseLayout);
    // The surprises image is rightButton, but clicks are taken by the surpriseLayout that wraps
    // it.
    this.rightButton = (ImageView)this.findViewById(R.id.surprises);

    this.bottomBar = (LinearLayout)this.findViewById(R.id.bottomBar);
    this.bottomBarCalendar = (ImageView)this.findViewById(R.id.calendar);
    this.bottomBarPillList = (ImageView)this.findViewById(R.id.pill_list);
    this.bottomBarHealth = (ImageView)this.findViewById(R.id.health);
    this.bottomBarQuerys = (ImageView)this.findViewById(R.id.querys);
    this.bottomBarMap = (ImageView)this.findViewById(R.id.map);

    this.sectionImageView = (ImageView)this.findViewById(R.id.sectionImageView);

    this.surprisesTV = (TextView)this.findViewById(R.id.surprisesTextView);

    this.body = (LinearLayoutThatDetectsSoftKeyboard)this.findViewById(R.id.body);
  }

  /**
   * The badge check in onResume tests this visibility, so hiding the button also keeps the unread
   * count hidden.
   */
  protected void disableRightButton() {
    this.rightButton.setVisibility(View.GONE);
  }

  private void listeners() {
    this.bottomBarCalendar.setOnClickListener(new CalendarListener());
    this.bottomBarPillList.setOnClickListener(new PillListListener());
    this.bottomBarHealth.setOnClickListener(new HealthListener());
    this.bottomBarQuerys.setOnClickListener(new QuerysListener());
    this.bottomBarMap.setOnClickListener(new MapListener());
    this.leftButton.setOnClickListener(new LeftTopBarListener());
    this.surpriseLayout.setOnClickListener(new SurpriseListener());

    this.body.setListener(this);
  }


  @Override
  protected void onResume() {
    super.onResume();
    AppData data = AppData.getInstance();
    Surprises surprises = data.getSurprises();
    // The count text is always set, but it is shown only when it is non-zero and the button is
    // visible. For example, 3 unread gives a badge showing "3", while 0 sets "0" and hides it.
    int unreadNumber = surprises.getUnreadSurpriseNumber();
    this.surprisesTV.setText(String.valueOf(unreadNumber));

    // The badge shows while there are unread surprises and the surprise button is shown.
    if (unreadNumber == 0 || this.rightButton.getVisibility() == View.GONE) {
      this.surprisesTV.setVisibility(View.GONE);
    } else {
      this.surprisesTV.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onSoftKeyboardShown(boolean isShowing) {
    if (!this.bottomBarHidden) {
      if (isShowing) {
        this.bottomBar.setVisibility(View.GONE);
      } else {
        this.bottomBar.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * The five bottom-bar listeners follow the same steps and differ only in the target activity.
   */
  private class QuerysListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      Intent i = new Intent(MenuActivity.this, QuerysActivity.class);
      ActivityManager.finishActivities();
      // The no-animation flag on the new screen and overridePendingTransition(0, 0) on this one
      // remove both halves of the transition, so switching tabs looks instant.
      i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      MenuActivity.this.startActivity(i);
      MenuActivity.this.overridePendingTransition(0, 0);
    }
  }
  
  private class CalendarListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      Intent i = new Intent(MenuActivity.this, CalendarActivity.class);
      ActivityManager.finishActivities();
      i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      MenuActivity.this.startActivity(i);
      MenuActivity.this.overridePendingTransition(0, 0);
    }
  }
  
  private class PillListListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      Intent i = new Intent(MenuActivity.this, PillListActivity.class);
      ActivityManager.finishActivities();
      i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      MenuActivity.this.startActivity(i);
      MenuActivity.this.overridePendingTransition(0, 0);
    }
  }

  private class HealthListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      Intent i = new Intent(MenuActivity.this, HealthActivity.class);
      ActivityManager.finishActivities();
      i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      MenuActivity.this.startActivity(i);
      MenuActivity.this.overridePendingTransition(0, 0);
    }
  }

  private class MapListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      Intent i = new Intent(MenuActivity.this, PharmaciesActivity.class);
      ActivityManager.finishActivities();
      i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      MenuActivity.this.startActivity(i);
      MenuActivity.this.overridePendingTransition(0, 0);
    }
  }

  private class LeftTopBarListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      MenuActivity.this.leftTopBarButtonClicked();
    }
  }

  private class SurpriseListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      // Unlike the bottom bar, this screen opens on top of the current one, with the default
      // animation and without finishActivities, so Back returns here.
      Intent i = new Intent(MenuActivity.this, SurprisesActivity.class);
      MenuActivity.this.startActivity(i);
    }
  }

  /**
   * Returns false when there is no active network, since getActiveNetworkInfo then returns null.
   * Otherwise it reports whether that network is connected.
   */
  protected boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }

  /**
   * Invoked by the left top-bar button's listener. Each subclass decides the action, which can be
   * nothing at all.
   */
  protected abstract void leftTopBarButtonClicked();
}
