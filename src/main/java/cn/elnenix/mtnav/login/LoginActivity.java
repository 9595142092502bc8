/*
 * Login screen that only checks that both fields are filled in, so any non-empty pair is accepted.
 * It then publishes the entered values through Constants and opens MainActivity.
 */
package cn.elnenix.mtnav.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.elnenix.mtnav.MainActivity;
import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.util.Constants;

/**
 * 登录页面：账号和密码都填写后进入海图主界面（没有登录服务器，不做服务器验证）。
 */
public class LoginActivity extends Activity {

	private EditText accountsEdit;
	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		accountsEdit = (EditText) findViewById(R.id.accounts);
		passwordEdit = (EditText) findViewById(R.id.password);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// The account is trimmed, so a field of only spaces counts as empty; the password is kept
		// as typed, spaces included.
		String username = accountsEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		if (username.length() == 0 || password.length() == 0) {
			Toast.makeText(this, R.string.login_prompt_no, Toast.LENGTH_SHORT).show();
			return;
		}
		// The entered values become the app-wide VALID_USERNAME and VALID_PASSWORD that other code
		// reads.
		Constants.VALID_USERNAME = username;
		Constants.VALID_PASSWORD = password;
		startActivity(new Intent(this, MainActivity.class));
		// finish removes the login screen from the back stack, so pressing Back in MainActivity
		// doesn't return here.
		finish();
	}
}
