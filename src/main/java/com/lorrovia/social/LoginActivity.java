/*
 * Login screen that reaches the user list in one of three ways. If preferences hold "value" =
 * "true", the saved cookie, csrf, user id and session id are loaded into InstaProcessdvk and the
 * user list opens at once. Otherwise the form runs the Login task off the UI thread and reports
 * its answer through the resp field. On "true" the task saves the four session values plus the
 * flag, then opens the list. The Facebook button hands control to LoginWithFB, which does its own
 * navigation on success.
 */
package com.lorrovia.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class LoginActivity extends AppCompatActivity {
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static Activity loginActivity;
    EditText edtUsername,edtPassword;
    TextView txtLogin,txtLoginFb;
    /**
     * The credentials are copied here on the UI thread before the task starts, so doInBackground
     * never reads the EditText views.
     */
    String strUsername,resp,strPassword,loginValue;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginActivity=this;
        loginValue=Prefrerence.getStringPreference(LoginActivity.this,"value");
        initview();
        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "billabong.ttf");
        TextView title_txt=findViewById(R.id.title_txt);
        title_txt.setTypeface(custom_font);
        // Both login paths write "true" under this key only on success, so a saved session skips
        // the form entirely.
        if (loginValue.equals("true")){
            String coki= Prefrerence.getStringPreference(LoginActivity.this,"cooki");
            InstaProcessdvk.setCookies(coki);
            String csrf=Prefrerence.getStringPreference(LoginActivity.this,"csrf");
            InstaProcessdvk.setCsrf(csrf,null);
            String userid= Prefrerence.getStringPreference(LoginActivity.this,"userid");
            InstaProcessdvk.setDs_user_id(userid);
            String session=Prefrerence.getStringPreference(LoginActivity.this,"sessionid");
            InstaProcessdvk.setSessionId(session);
            Intent i=new Intent(this,UserListdvk.class);
            // finish() comes before startActivity so that Back from the user list does not return
            // to the login form.
            finish();
            startActivity(i);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }

    }

    private void initview() {
        edtUsername=findViewById(R.id.edt_username);
        edtPassword=findViewById(R.id.edt_password);
        txtLogin=findViewById(R.id.txt_login);
        txtLoginFb=findViewById(R.id.txt_login_fb);

        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // trim() is used only for the empty check; the values stored at the next step keep
                // any spaces the user typed.
                if (edtUsername.getText().toString().trim().equals("")){
                    edtUsername.setError("Enter username");
                }else if (edtPassword.getText().toString().trim().equals("")){
                    edtPassword.setError("Enter password");
                }else {
                    strUsername=edtUsername.getText().toString();
                    strPassword=edtPassword.getText().toString();
                    // With no network the task is never started and only a toast is shown.
                    if (Prefrerence.isNetwork(LoginActivity.this)){
                        new Login().execute();
                    }else {
                        Prefrerence.showToast(LoginActivity.this, getString(R.string.internet_problem),Toast.LENGTH_LONG);
                    }
                }
            }
        });
        txtLoginFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity finishes, so a failed or abandoned Facebook login does not lead
                // back here.
                startActivity(new Intent(LoginActivity.this,LoginWithFB.class));
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                finish();
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Parameters and return value are unused; the task reads strUsername and strPassword and
     * writes resp.
     */
    private class Login extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is made on each run and dismissed first thing in onPostExecute.
            progress = new ProgressDialog(LoginActivity.this);
            progress.setMessage("Loading...");
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The outcome travels through the resp field, not the return value. If login
                // throws, resp is set to null. A null then fails in onPostExecute and lands in its
                // catch, which shows the generic message.
                resp = InstaProcessdvk.login(strUsername, strPassword);
            } catch (Exception e) {
                e.printStackTrace();
                resp = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                progress.dismiss();

                // resp maps to four outcomes. "true" means success and saves the session, "1.3"
                // shows "User not found", and "false" shows the bad-credentials message. Any other
                // string shows the generic message.
                switch (resp) {
                    case "true": {
                        String cook= InstaProcessdvk.getCookies();
                        // Arguments are (context, value, key). The flag write below passes
                        // ("true", "value"), which matches the key "value" read in onCreate.
                        Prefrerence.setStringPreference(LoginActivity.this,cook,"cooki");
                        String csrf=InstaProcessdvk.getCsrf();
                        Prefrerence.setStringPreference(LoginActivity.this,csrf,"csrf");
                        String userid=InstaProcessdvk.getDs_user_id();
                        Prefrerence.setStringPreference(LoginActivity.this,userid,"userid");
                        String sessionId=InstaProcessdvk.getSessionid();
                        Prefrerence.setStringPreference(LoginActivity.this,sessionId,"sessionid");
                        // The flag is written after the four session values, so onCreate only
                        // trusts it once they have been saved.
                        Prefrerence.setStringPreference(LoginActivity.this,"true","value");
                        Prefrerence.showToast(LoginActivity.this,"Login successful",Toast.LENGTH_LONG);
                        Intent i=new Intent(LoginActivity.this,UserListdvk.class);
                        finish();
                        startActivity(i);
                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        break;
                    }
                    case "1.3":
                        Prefrerence.showToast(LoginActivity.this,"User not found",Toast.LENGTH_LONG);
                        break;
                    case "false":
                        Prefrerence.showToast(LoginActivity.this, "Incorrect Username / Password",Toast.LENGTH_LONG);
                        break;
                    default:
                        Prefrerence.showToast(LoginActivity.this, "\"Problem occured! Try login/access using Instagram app and then try again\"",Toast.LENGTH_LONG);
                        break;
                }
            }catch (Exception e){
                // This also catches failures from dismiss or from saving preferences, and shows
                // the same generic message for all of them.
                Prefrerence.showToast(LoginActivity.this, "\"Problem occured! Try login/access using Instagram app and then try again\"",Toast.LENGTH_LONG);
            }
        }
    }
}
