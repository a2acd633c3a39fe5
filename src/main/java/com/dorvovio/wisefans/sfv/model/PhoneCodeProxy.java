/*
 * The constructor reads the asset into three parallel vectors, so a country's ISO code, name and
 * phone code share one index. A position taken from getAllCountry therefore indexes findPhoneCode,
 * and findCountryCode maps an ISO code back to that position.
 */
package com.dorvovio.wisefans.sfv.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/** Countries and their phone codes, from assets/phone_codes.txt ("ISO;name;code" per line). */
public class PhoneCodeProxy {
	private final Vector<String> isos = new Vector<String>();
	private final Vector<String> countries = new Vector<String>();
	private final Vector<String> codes = new Vector<String>();

	public PhoneCodeProxy(Context context) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					context.getAssets().open("phone_codes.txt"), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split(";");
				// Lines without exactly three fields are skipped, so the three vectors stay
				// aligned. A read failure leaves them partly or wholly empty.
				if (f.length == 3) {
					isos.add(f[0]);
					countries.add(f[1]);
					codes.add(f[2]);
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Vector<String> getAllCountry() {
		return countries;
	}

	public String findPhoneCode(int position) {
		return codes.get(position);
	}

	/** The position of the country with this ISO code, or 0. */
	public int findCountryCode(String isoCountry) {
		int i = isos.indexOf(isoCountry);
		return i < 0 ? 0 : i;
	}
}
