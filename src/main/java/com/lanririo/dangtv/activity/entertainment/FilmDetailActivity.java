/*
 * Shows one film received in the launching intent: its title, HTML description, poster image and
 * HTML content in a web view, plus a play button. onCreate closes the activity when the film is
 * missing. Otherwise initViews fills the views and builds the episode dialog before
 * setupPlayListener wires the button, so tapFilms and tapDialog are already set when a click
 * arrives. A film without episodes goes straight to PlayerEntertainmentActivity with type 5. A
 * film with episodes opens a dialog listing them, and picking one wraps its name and link in a new
 * Film and launches the same player.
 */
package com.lanririo.dangtv.activity.entertainment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanririo.dangtv.R;
import com.lanririo.dangtv.adapter.TapFilmAdapter;
import com.lanririo.dangtv.activity.BaseActivity;
import com.lanririo.dangtv.application.AppController;
import com.lanririo.dangtv.model.Film;
import com.lanririo.dangtv.model.TapFilm;
import com.lanririo.dangtv.widget.TouchWebview;

import java.util.ArrayList;

public class FilmDetailActivity extends BaseActivity
{	
	private ImageView imageFilm;
	private TextView textDescription;
	private TextView textTitle;
	private Button buttonPlay;
	private TouchWebview webContent;
	
	private Film film;
	private ArrayList<TapFilm> tapFilms;
	
	private Dialog tapDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_film_detail);
		
		// The film must arrive under the "film" key. When it is absent the activity finishes
		// before any view is looked up, so the other methods can assume film is non-null.
		film = getIntent().getExtras().getParcelable("film");
		if(film == null){
			finish();
		}
		else{
			initViews();
			
			setupPlayListener();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews(){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(film.getTitle());
		
		buttonPlay = (Button) findViewById(R.id.buttonPlay);
		textDescription = (TextView) findViewById(R.id.textDescription);
		textTitle = (TextView) findViewById(R.id.textFilmTitle);
		imageFilm = (ImageView) findViewById(R.id.imageFilm);
		webContent = (TouchWebview) findViewById(R.id.webContent);
		
		// Title and description may contain HTML markup, so they are rendered through
		// Html.fromHtml rather than set as plain text.
		textTitle.setText(Html.fromHtml(film.getTitle()));
		textDescription.setText(Html.fromHtml(film.getDescription()));
		// A null or empty image URL skips the loader, so the ImageView keeps whatever the layout
		// gives it.
		if(film.getImageUrl() != null && !film.getImageUrl().equals("")){
			ImageLoader.getInstance().displayImage(film.getImageUrl(), imageFilm, AppController.getInstance().getDisplayImageOptions());
		}
		
		setupPlayButton();
		webContent.setWebViewClient(new DetailWebViewClient());
		final WebSettings settings = webContent.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);

		webContent.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webContent
				.setScrollbarFadingEnabled(false);
		// The style block is put in front of the film's own HTML so text is justified and images
		// shrink to the view width with their height following. No base URL is given.
		webContent
				.loadDataWithBaseURL(
						null,
						"<style>*{text-align: justify; text-justify: inter-word;} img{display: inline;height: auto;max-width: 100%;}</style>"
								+ film.getContent(), "text/html", "utf-8", null);
	}
	
	private void setupPlayButton(){
		// The label follows hasEpisodes. For episodic films the list is cached in tapFilms and the
		// dialog is built once here, then reused on every click.
		if(!film.hasEpisodes()){
			buttonPlay.setText(R.string.txt_play_movie);
		}
		else{
			buttonPlay.setText(R.string.txt_chon_tap);
			tapFilms = film.getEpisodes();
			
			buildTapDialog();
		}
	}
	
	private void buildTapDialog(){
		// With no episodes tapDialog stays null. The play listener checks the same condition and
		// shows a toast instead of opening the dialog.
		if(tapFilms == null || tapFilms.size() == 0){
			return;
		}
		
		tapDialog = new Dialog(FilmDetailActivity.this);
		tapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tapDialog.setCancelable(true);
		tapDialog.setCanceledOnTouchOutside(true);
		tapDialog.setContentView(R.layout.layout_chon_tap_film_dialog);
	
		TextView titleView = (TextView) tapDialog.findViewById(R.id.txt_title);
		ListView listView = (ListView) tapDialog.findViewById(R.id.list_content);
		
		// Fast scroll stays off on API levels 11 to 13
		int sdkVersion = AppController.getInstance().getSdkVersion();
		if (sdkVersion == Build.VERSION_CODES.HONEYCOMB ||sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR1 ||
				sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR2) {
			listView.setFastScrollEnabled(false);
		}
		else{
			listView.setFastScrollEnabled(true);
		}
		
		titleView.setText(String.valueOf(film.getTitle()));
		listView.setAdapter(new TapFilmAdapter(FilmDetailActivity.this, tapFilms));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tapDialog.dismiss();
				
				TapFilm tapFilm = tapFilms.get(position);
				// A null link, or one that is blank after trimming, counts as not yet available
				// and only shows a toast.
				if(tapFilm != null && tapFilm.getLink() != null && !tapFilm.getLink().trim().equals("")){
					// The episode is wrapped in a minimal Film that carries only its name and
					// link, so the player receives it the same way as a whole film.
					Film playFilm = new Film(0, "", tapFilm.getName(), "", tapFilm.getLink(), "", null, true);
					
					Bundle extras = new Bundle();
					extras.putInt("type", 5);
					extras.putParcelable("film", playFilm);
					
					openActivity(FilmDetailActivity.this, PlayerEntertainmentActivity.class, extras);
				}
				else{
					showToast(getResources().getString(R.string.txt_updating_data));
				}
			}
			
		});
	}
	
	private void setupPlayListener(){
		buttonPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!film.hasEpisodes()){
					Bundle extras = new Bundle();
					extras.putInt("type", 5);
					extras.putParcelable("film", film);
					
					openActivity(FilmDetailActivity.this, PlayerEntertainmentActivity.class, extras);
				}
				else{
					// This mirrors the early return in buildTapDialog: tapDialog is only shown
					// when episodes exist, because otherwise it was never created.
					if(tapFilms == null || tapFilms.size() == 0){
						showToast(getResources().getString(R.string.txt_updating_data));
					}
					else{
						tapDialog.show();
					}
				}
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Web client which keeps link navigation inside the WebView
	 */
	private class DetailWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				String url) {
			// Loading the URL in the same view and returning true reports the navigation as
			// handled by this client.
			view.loadUrl(url);

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}
}
