/*
 * Fills the queries section of the menu screen with three buttons. Two buttons open SmsActivity
 * and EmailActivity. The third opens the address in the LinkBoton string resource with an
 * ACTION_VIEW intent and lets the system pick the handler. It also styles the top and bottom bars
 * inherited from MenuActivity and hides the left button, whose click handler is empty on this
 * screen.
 */
package com.bravavel.pildoras.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.meldevan.urufarma.R;

/**
 * Class QuerysActivity
 */
public class QuerysActivity extends MenuActivity {
  private Button smsButton;
  private Button emailButton;
  private Button linkButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    init();
  }

  /**
   * Adds the components to the screen.
   */
  private void init() {

    topBar.setBackgroundResource(R.drawable.navbar_consultas);
    sectionImageView.setImageResource(R.drawable.title_consultas);
    rightButton.setImageResource(R.drawable.btnsorpresa_consultas);
    leftButton.setVisibility(View.GONE);
    bottomBarQuerys.setImageResource(R.drawable.tabbaricon_consultas_on);

    // Inflated without a parent and then added to body, the same way the other menu sections are
    // built.
    View view = getLayoutInflater().inflate(R.layout.querys, null);
    smsButton = (Button) view.findViewById(R.id.sms);
    emailButton = (Button) view.findViewById(R.id.email);
    linkButton = (Button) view.findViewById(R.id.link);
    body.addView(view);

    smsButton.setOnClickListener(new SmsListener());
    emailButton.setOnClickListener(new EmailListener());
    linkButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The address is read from the LinkBoton resource on each tap. It is parsed into a Uri
        // that the system resolves to a viewing app.
        Intent browserIntent =
            new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.LinkBoton)));
        startActivity(browserIntent);
      }
    });
  }

  /** Opens the SMS screen. */
  private class SmsListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // This is an explicit intent with no extras, so SmsActivity gets nothing from this screen.
      Intent i = new Intent(QuerysActivity.this, SmsActivity.class);
      startActivity(i);
    }
  }

  /** Opens the e-mail screen. */
  private class EmailListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // The same as the SMS button, but it opens EmailActivity.
      Intent i = new Intent(QuerysActivity.this, EmailActivity.class);
      startActivity(i);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.bravavel.pildoras.activities.MenuActivity# leftTopBarButtonClicked()
   */
  @Override
  protected void leftTopBarButtonClicked() {
  }
}
