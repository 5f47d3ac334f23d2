/*
 * Login screen that shows a terms-and-privacy line with tappable links, a back icon that closes
 * the screen after a short delay, and a progress dialog for the login button. onCreate sets
 * everything up in one pass. It inflates the layout, wires the link text and the back icon, and
 * prepares the dialog. It then builds Google sign-in options and takes Firebase handles, which it
 * keeps in fields for the click listener to use.
 */
package com.devlomi.fireapp.comments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class LogInActivity extends AppCompatActivity {
    FirebaseAuth auth;
    ProgressDialog progressDialog;
    Button loginButton;
    DatabaseReference userProfileRef;
    ImageView backButton;
    TextView privacyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);



        backButton = findViewById(R.id.backIcon);

        privacyText = findViewById(R.id.privacy_policy);
        loginButton = findViewById(R.id.login_button);

        String privacyTextHtml = "<string name=\"privacy_policy\">By logging in, you are agree to our <a href=\"https://www.appsite.example/p/terms-and-conditions-for-cck.html\">Terms of Service</a> and <a href=\"https://www.appsite.example/p/privacy-policy-for-cck.html\">Privacy Policy</a></string>";

        // Flag 0 passes no extra parsing options, so the anchor tags become URL spans.
        // LinkMovementMethod, set below, is what makes tapping a span open its link instead of
        // only colouring the text.
        Spanned privacyTextSpan = HtmlCompat.fromHtml(privacyTextHtml, 0);

        privacyText.setText(privacyTextSpan);
        privacyText.setLinksClickable(true);
        privacyText.setLinkTextColor(getResources().getColorStateList(R.color.raf));
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onBackPressed runs 200 ms after the tap, not at the moment of the click.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                },200);
            }
        });

        progressDialog = new ProgressDialog(LogInActivity.this,R.style.ProgressBarstyle);
        progressDialog.setMessage("Please Wait.");
        // Not cancelable, so back presses and taps outside the dialog do not close it once shown.
        progressDialog.setCancelable(false);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("google api id")
                .requestEmail()
                .build();

        //Intialiaze Firebase
        userProfileRef = FirebaseDatabase.getInstance().getReference().child("userprofile");
        auth = FirebaseAuth.getInstance();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.show();

            }
        });


    }
}
