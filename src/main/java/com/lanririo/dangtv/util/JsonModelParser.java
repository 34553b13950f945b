/*
 * Converts server JSON into model objects: one app-update record from a JSON string, and lists of
 * news, replay categories, replay dates, replays and films from arrays. Each public parser returns
 * null for null or empty input. It also returns null when any element lacks a required key or has
 * the wrong type, because the exception is caught and logged, so a partial list is never returned.
 * Each film carries a TapFilm list built by parseTapFilms, which instead skips bad entries and
 * keeps the rest.
 */
package com.lanririo.dangtv.util;

import com.lanririo.dangtv.model.AppUpdateInfo;
import com.lanririo.dangtv.model.Film;
import com.lanririo.dangtv.model.ItemNews;
import com.lanririo.dangtv.model.Replay;
import com.lanririo.dangtv.model.ReplayCategory;
import com.lanririo.dangtv.model.ReplayDate;
import com.lanririo.dangtv.model.TapFilm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonModelParser {
	/**
	 * Reads only the first object of the array; any further objects are ignored.
	 */
	public static AppUpdateInfo parseAppUpdate(String appUpdateJson){
		if (appUpdateJson == null || appUpdateJson.equalsIgnoreCase("")) {
			return null;
		}
		
		JSONArray objectArray;
		
		try {
			objectArray = new JSONArray(appUpdateJson);
			
			if (objectArray.length() == 0) {
				return null;
			}
			
			JSONObject modelObject = objectArray.getJSONObject(0);
			
			// All eight keys are required; a missing or mistyped one throws and the method ends
			// with null.
			int versionCode = modelObject.getInt("version_code");
			String title = modelObject.getString("title");
			String content = modelObject.getString("content");
			String packageName = modelObject.getString("package_name");
			String publisher = modelObject.getString("publisher");
			String downLink =  modelObject.getString("url");
			boolean isCancelable =  modelObject.getBoolean("cancelable");
			boolean isFinish =  modelObject.getBoolean("is_finish");
			
			return new AppUpdateInfo(versionCode, title, content, packageName, publisher, downLink, isCancelable, isFinish);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Each element needs id, thumbnail, title and description; one bad element discards the whole
	 * result.
	 */
	public static ArrayList<ItemNews> parseNews(JSONArray jsonArray){
		if (jsonArray == null || jsonArray.length() == 0) {
			return null;
		}
		
		try {
			ArrayList<ItemNews> list = new ArrayList<ItemNews>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				
				int id = jsonObject.getInt("id");
				String thumbnail = jsonObject.getString("thumbnail");
				String title = jsonObject.getString("title");
				String description = jsonObject.getString("description");
				
				list.add(new ItemNews(id, thumbnail, title, description));
			}
			
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Uses the same four keys as news, mapped onto ReplayCategory.
	 */
	public static ArrayList<ReplayCategory> parseReplayCategories(JSONArray jsonArray){
		if (jsonArray == null || jsonArray.length() == 0) {
			return null;
		}

		try {
			ArrayList<ReplayCategory> list = new ArrayList<ReplayCategory>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				int id = jsonObject.getInt("id");
				String thumbnail = jsonObject.getString("thumbnail");
				String title = jsonObject.getString("title");
				String description = jsonObject.getString("description");

				list.add(new ReplayCategory(id, thumbnail, title, description));
			}

			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Each date needs just an integer id and a title.
	 */
	public static ArrayList<ReplayDate> parseReplayDates(JSONArray jsonArray){
		if (jsonArray == null || jsonArray.length() == 0) {
			return null;
		}

		try {
			ArrayList<ReplayDate> list = new ArrayList<ReplayDate>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				int id = jsonObject.getInt("id");
				String title = jsonObject.getString("title");

				list.add(new ReplayDate(id, title));
			}

			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The null and empty checks are separate but both give null, like the other parsers.
	 */
	public static ArrayList<Replay> parseReplays(JSONArray jsonArray){
		if (jsonArray == null) {
			return null;
		}
		
		if (jsonArray.length() == 0) {
			return null;
		}
		
		try {
			ArrayList<Replay> list = new ArrayList<Replay>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				
				int id = jsonObject.getInt("id");
				String title = jsonObject.getString("title");
				String link = jsonObject.getString("link");
				String thumbnail = jsonObject.getString("thumbnail");
				String description = jsonObject.getString("description");
				
				Replay replay = new Replay(id, title, link, thumbnail, description);
				list.add(replay);
			}
			
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static ArrayList<Film> parseFilms(JSONArray jsonArray){
		if (jsonArray == null) {
			return null;
		}
		
		if (jsonArray.length() == 0) {
			return null;
		}
		
		try {
			ArrayList<Film> list = new ArrayList<Film>();
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				int id = jsonObject.getInt("id");
				String name = jsonObject.getString("title");
				String link = jsonObject.getString("link");
				String thumbnail = jsonObject.getString("thumbnail");
				String description = jsonObject.getString("description");
				String content = jsonObject.getString("content");
				// link_filmbo must be present as an array in every film entry; otherwise the whole
				// film list becomes null.
				JSONArray array = jsonObject.getJSONArray("link_filmbo");
				boolean isFilmBo = jsonObject.getBoolean("is_film_bo");
				
				// An empty link_filmbo array yields null here, so the Film may receive a null
				// TapFilm list.
				ArrayList<TapFilm> tapFilms = parseTapFilms(array);
				Film film = new Film(id, thumbnail, name, description, link, content, tapFilms, isFilmBo);
				list.add(film);
			}
			
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	private static ArrayList<TapFilm> parseTapFilms(JSONArray jsonArray){
		if (jsonArray == null || jsonArray.length() == 0) {
			return null;
		}
		
		ArrayList<TapFilm> list = new ArrayList<TapFilm>();
		
		for (int i = 0; i < jsonArray.length(); i++) {
			// The try sits inside the loop, so a bad entry is logged and skipped. For example,
			// three entries with the second lacking "link" give a two-element list.
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				
				String name = jsonObject.getString("title");
				String link = jsonObject.getString("link");
				
				list.add(new TapFilm(name, link));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}
}
