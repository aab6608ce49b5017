/*
 * Static state that every screen reads and writes, plus helpers the screens share. The saved login
 * is written to and read back from one file whose path initialize sets, so initialize must run
 * before either call. parsePermits turns a JSON array of records into a PermitManager. The three
 * load methods take the permits listed in FragmentPermit.permitManager, skip the "loadMore" row,
 * and start one server request per permit, or one for all of them, each tagged with a task id from
 * Constants.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State shared by the screens (search mode, selected module, paging offset, the permit being
 * requested, the user's token) and the helpers they have in common.
 */
public class Common {

	public enum PERMIT_TYPE {
		NONE, LICENSE_NUMBER, ADDRESS, PERMIT_NUMBER
	}

	public enum INSP_TYPE_DATE {
		PERMIT, INSPECTION
	}

	public static int PAGE_OFFSET = 0;
	/**
	 * NONE until a search picks how permits are looked up.
	 */
	public static PERMIT_TYPE permitType = PERMIT_TYPE.NONE;
	public static String buttonTypeText = "Building";
	public static Permit permit = new Permit();
	public static Permit PASSING_PERMIT = new Permit();
	public static String recordId = "";
	public static ArrayList<String> recordTypeId = new ArrayList<String>();
	public static String scheduledDate = "";
	public static String lang = "";
	public static UserDetails userDetail = null;
	public static String filePathUserDetails = "";
	/**
	 * 81 slots, each null until something fills it.
	 */
	public static String[] streetTypeList = new String[81];

	public static void initialize(Activity activity) {
		filePathUserDetails = activity.getFilesDir().getAbsolutePath() + File.separator + "userdetails.ser";
	}

	/**
	 * Sets "en_US" only when no language is set yet, so a language already chosen is kept.
	 */
	public static void initializeLanguageURL() {
		if (lang.length() == 0) {
			lang = "en_US";
		}
	}

	/**
	 * Replaces the file's content with the current userDetail, which may be null. An IOException
	 * is only printed, so the caller gets no sign of a failed save.
	 */
	public static void serializeUserDetails() {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filePathUserDetails));
			out.writeObject(userDetail);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * userDetail is cleared first, so a missing file or a failed read leaves null rather than an
	 * older token. Any exception, including a class mismatch, is printed and swallowed.
	 */
	public static void deSerializeUserDetails() {
		userDetail = null;
		File file = new File(filePathUserDetails);
		if (file.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				userDetail = (UserDetails) in.readObject();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * False when there is no active network (null) or when the active one reports that it is not
	 * connected.
	 */
	public static boolean isInternetConnectionAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Checks only for the space character: "a b" gives true, "a\tb" and "" give false, and null
	 * throws NullPointerException.
	 */
	public static boolean isWhiteSpace(String text) {
		return text.contains(" ");
	}

	/**
	 * The body of a 2xx answer, else the error body, so the caller reads the JSON error's "code"
	 * and "status".
	 */
	public static InputStream validateHeaderFields(HttpURLConnection connection) throws IOException {
		// getResponseCode sends the request if it has not gone out yet. The range 200 to 299
		// counts as success. getErrorStream can return null when the server sent no body.
		int status = connection.getResponseCode();
		if (status >= 200 && status < 300) {
			return connection.getInputStream();
		}
		return connection.getErrorStream();
	}

	/**
	 * Inspections may be scheduled only in the statuses the address search asks for.
	 */
	public static boolean validatePermitStatus(String status) {
		// Whole-string match that ignores case, so "issued" passes and "Issued Final" fails. A
		// null status throws NullPointerException.
		return status.equalsIgnoreCase("Inspection") || status.equalsIgnoreCase("Issued")
				|| status.equalsIgnoreCase("Issued TCO");
	}

	/**
	 * Builds one Permit per record, in array order. "id" is read with getString, so a record
	 * without it throws JSONException and aborts the whole parse. The other fields use optString
	 * and come back "" when absent.
	 */
	public static PermitManager parsePermits(JSONArray records) throws JSONException {
		PermitManager permitManager = new PermitManager();
		// One formatter per call, with US locale, so the server's "yyyy-MM-dd HH:mm:ss" text
		// parses the same on any device.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		for (int i = 0; i < records.length(); i++) {
			JSONObject record = records.getJSONObject(i);
			Permit permit = new Permit();
			permit.setId(record.getString("id"));
			permit.setIdManaged(record.getString("id"));
			permit.setCustomId(record.optString("customId"));
			permit.setName(record.optString("name"));
			JSONObject type = record.optJSONObject("type");
			if (type != null) {
				permit.setTypeId(type.optString("id"));
				permit.setType(type.optString("value"));
				permit.setTypeDisplay(type.optString("text"));
			}
			JSONObject status = record.optJSONObject("status");
			if (status != null) {
				permit.setStatus(status.optString("value"));
			}
			String openedDate = record.optString("openedDate");
			try {
				// Epoch milliseconds zero-padded to 15 digits, so string order matches time order:
				// 1700000000000 (13 digits) becomes "001700000000000". A missing openedDate reads
				// as "", fails to parse and leaves the stamp "".
				permit.setDateTimeStamp(String.format(Locale.US, "%015d", format.parse(openedDate).getTime()));
			} catch (ParseException e) {
				permit.setDateTimeStamp("");
			}
			// Keeps the text before the first space, which is the "yyyy-MM-dd" part. Text without
			// a space is kept whole, and "" stays "".
			permit.setOpenedDate(openedDate.split(" ")[0]);
			// Defaults to "0" when the record has no balance.
			permit.setBalance(record.optString("balance", "0"));
			JSONArray addresses = record.optJSONArray("addresses");
			if (addresses != null && addresses.length() > 0) {
				JSONObject address = addresses.getJSONObject(0);
				// Only the first address is used. Trimming drops the joining space when either
				// part is missing, so both missing gives "".
				permit.setAddress((address.optString("streetStart") + " " + address.optString("streetName")).trim());
			}
			JSONArray professionals = record.optJSONArray("professionals");
			// The null check sits in the loop condition, so a record without professionals adds
			// none.
			for (int j = 0; professionals != null && j < professionals.length(); j++) {
				Professionals professional = new Professionals();
				professional.setLicenseNumber(professionals.getJSONObject(j).optString("licenseNumber"));
				permit.getProfessionalsArrayList().add(professional);
			}
			JSONArray parcels = record.optJSONArray("parcels");
			// "" when the record has no parcel: the conditions batch puts the id into its parcel path.
			permit.setParcelId("");
			// Only the first parcel's id and number are taken.
			if (parcels != null && parcels.length() > 0) {
				permit.setParcelId(parcels.getJSONObject(0).optString("id"));
				permit.setParcelNumber(parcels.getJSONObject(0).optString("parcelNumber"));
			}
			permitManager.addPermit(permit);
		}
		return permitManager;
	}

	/**
	 * Loads the primary address of every listed permit; answers TASK_ADDRESS_RECORDID once all
	 * have come back.
	 */
	public static void getRecordsAndLoadAddressFromBackend(Activity activity, Task task) {
		ArrayList<String> recordIds = new ArrayList<String>();
		// Starts at index 0. FragmentPermit.permitManager must be set, because listedPermits reads
		// its size.
		for (Permit permit : listedPermits(0)) {
			recordIds.add(permit.getIdManaged());
		}
		// All ids go out in one call; with no listed permits, the array is empty.
		new AccelaApis().loadAddressesFromRecordId(activity, task, Constants.TASK_ADDRESS_RECORDID,
				recordIds.toArray(new String[0]));
	}

	/**
	 * Starts one request per permit from index from on, keyed by custom id. Each request uses the
	 * same task id, TASK_INSPECTION.
	 */
	public static void loadInspectionsFromRecordId(Activity activity, Task task, int from) {
		AccelaApis accelaApis = new AccelaApis();
		for (Permit permit : listedPermits(from)) {
			accelaApis.loadInspectionsFromRecordId(permit.getCustomId(), activity, task, Constants.TASK_INSPECTION);
		}
	}

	/**
	 * Starts one request per permit, keyed by record id and parcel id. The parcel id is "" when
	 * the record had no parcel.
	 */
	public static void loadConditionsFromRecordId(Activity activity, Task task, int from) {
		AccelaApis accelaApis = new AccelaApis();
		for (Permit permit : listedPermits(from)) {
			accelaApis.loadConditionsFromRecord(permit.getId(), permit.getParcelId(), activity, task,
					Constants.TASK_PERMIT_CONDITIONS);
		}
	}

	/**
	 * The listed permits from index from on, the "loadMore" row aside.
	 */
	private static ArrayList<Permit> listedPermits(int from) {
		ArrayList<Permit> permits = new ArrayList<Permit>();
		// A from at or beyond the size gives an empty list.
		for (int i = from; i < FragmentPermit.permitManager.getSize(); i++) {
			Permit permit = FragmentPermit.permitManager.getPermitAt(i);
			// The name test ignores case, so "LOADMORE" is skipped too.
			if (!permit.getName().equalsIgnoreCase("loadMore")) {
				permits.add(permit);
			}
		}
		return permits;
	}
}
