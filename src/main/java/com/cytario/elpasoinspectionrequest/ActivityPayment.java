/*
 * Runs a hosted card checkout in a `WebView`. It fills the transaction id and amount from intent
 * extras into a fixed checkout URL and loads it with JavaScript and DOM storage enabled.
 * `AppWebViewClient` shows the progress dialog on each navigation. It intercepts the redirect page
 * to show its message and close, hands mail and phone links to other apps, and loads all other
 * links in the same view. The dialog is dismissed when a page finishes. Back steps through the web
 * history before leaving the screen.
 */
package com.cytario.elpasoinspectionrequest;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import java.net.URLDecoder;

public class ActivityPayment extends FragmentActivity
{
	WebView webView;
    ProgressDialog progressDialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);

		// Not cancelable; it is dismissed in `onPageFinished` and shown again on each intercepted
		// navigation.
		progressDialog = ProgressDialog.show(this, "Connecting", "Please wait...", true, false);
		
		// A missing amount becomes 0.0; `String.valueOf` renders 12.5 as "12.5".
		double amount = getIntent().getDoubleExtra("amount", 0.0);
		String txid = getIntent().getStringExtra("transactionID");

		String url = "https://permits.example/CitizenAccessTestvm/payment/checkout.aspx?ApplicationID=1&TransactionID=TRANSACTIONID&PaymentAmount=PAYMENTAMOUNT&ConvFee=0&PostbackURL=https%3a%2f%2fpermits.example%2fCitizenAccessTestvm%2fpayment%2fpaymentpostback.aspx&RedirectURL=https%3a%2f%2fpermits.example%2fCitizenAccessTestvm%2fpayment%2fpaymentredirect.aspx&UserID=PUBLICUSER00000&FullName=JANE DOE&UserEmail=jane.doe@mail.example&AgencyCode=ELPASO&PaymentType=CC&MerchantAccountID=0&Lang=en-US";
		// A missing "transactionID" extra leaves `txid` null, and `String.replace` throws
		// `NullPointerException` on a null replacement.
		url = url.replace("PAYMENTAMOUNT", String.valueOf(amount)).replace("TRANSACTIONID", txid);		
		
		webView = (WebView) findViewById(R.id.webView);	
		webView.loadUrl(url);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new AppWebViewClient());
		webView.setWebChromeClient(new MyChromeWebViewClient());
		webView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		webView.setScrollContainer(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first moves through the page history and only closes the activity when there is
		// nothing to go back to; either way the key is consumed.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
		{
			if (webView.canGoBack())
				webView.goBack();
			else
				finish();
			return true;
		}
		// If it wasn't the Back key, bubble up to the default system behavior
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// No items are inflated, so the menu stays empty.
		return true;
	}

	private class MyChromeWebViewClient extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(ActivityPayment.this);

			alert.setMessage(message);
			alert.setTitle("Alert");

			alert.show();

			// Confirming at once lets the page's script continue while the native dialog stays on
			// screen.
			result.confirm();

			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
		{
			// Grants location to the requesting origin without remembering the grant.
			callback.invoke(origin, true, false);
		}
	}

	public class AppWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
	     	// Shown before the URL is examined; the redirect branch never dismisses it and relies
	     	// on `finish` instead.
	     	progressDialog.show();

	     	if (url.contains("paymentredirect.aspx"))
			{
				String msg = "";
				try
				{
					// Everything from "UserMessage=" to the end of the URL is taken, the key is
					// stripped and the rest is URL-decoded. For example
					// "...&UserMessage=Card%20declined" gives "Card declined", and any parameters
					// after it stay in the text.
					int iStart = url.indexOf("UserMessage=", 0);
					if (iStart >= 0)
						msg = URLDecoder.decode(url.substring(iStart, url.length()).replace("UserMessage=", ""), "UTF-8");

					AlertDialog.Builder alert = new AlertDialog.Builder(ActivityPayment.this);

					alert.setMessage(msg);
					alert.setTitle("Error");

					alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							finish();

							dialog.dismiss();
						}
					});

					alert.show();
				}
				catch (Exception e)
				{	 

				}

				return true;
			}

			// Mail and phone links open in another app, and the dialog is dismissed because no
			// page load follows.
			if (url.startsWith("mailto:") || url.startsWith("tel:"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivityForResult(intent, 1);
				progressDialog.dismiss();

				return true;
			}

			// Loads in this same view and returns true, so the link never leaves the app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			
			// A finished load of this internal URL leaves the progress dialog showing.
			if (url.equalsIgnoreCase("submit://pre"))
				return;

            progressDialog.dismiss();
		}
	}
}
