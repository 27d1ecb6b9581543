package com.tech.golosomenyalka.utils;

import java.util.Locale;

/** Countries by mobile country code (MCC), ISO code and international dialling code. */
public class CountryMCC {
	// mcc:iso:dialling code
	private static final String[] COUNTRIES = ("202:gr:30 204:nl:31 206:be:32 208:fr:33 214:es:34 216:hu:36 "
			+ "218:ba:387 219:hr:385 220:rs:381 222:it:39 226:ro:40 228:ch:41 230:cz:420 231:sk:421 232:at:43 "
			+ "234:gb:44 238:dk:45 240:se:46 242:no:47 244:fi:358 246:lt:370 247:lv:371 248:ee:372 250:ru:7 "
			+ "255:ua:380 257:by:375 259:md:373 260:pl:48 262:de:49 268:pt:351 270:lu:352 272:ie:353 274:is:354 "
			+ "276:al:355 278:mt:356 280:cy:357 282:ge:995 283:am:374 284:bg:359 286:tr:90 293:si:386 294:mk:389 "
			+ "302:ca:1 310:us:1 334:mx:52 400:az:994 401:kz:7 404:in:91 410:pk:92 412:af:93 418:iq:964 "
			+ "419:kw:965 420:sa:966 424:ae:971 425:il:972 428:mn:976 432:ir:98 434:uz:998 436:tj:992 437:kg:996 "
			+ "438:tm:993 440:jp:81 450:kr:82 452:vn:84 454:hk:852 460:cn:86 466:tw:886 502:my:60 505:au:61 "
			+ "510:id:62 515:ph:63 520:th:66 525:sg:65 530:nz:64 602:eg:20 603:dz:213 604:ma:212 605:tn:216 "
			+ "621:ng:234 655:za:27 722:ar:54 724:br:55 730:cl:56 732:co:57 734:ve:58 716:pe:51").split(" ");

	/** The ISO code (lower case) of the country of the MCC, or "" when unknown. */
	public static String getCoutnryCodeByMCC(String mcc) {
		String[] country = find(0, mcc);
		return country == null ? "" : country[1];
	}

	/** The dialling code, without "+", of the country with that ISO code, or "" when unknown. */
	public static String getDiallingCodeByIso(String iso) {
		String[] country = iso == null ? null : find(1, iso.toLowerCase(Locale.US));
		return country == null ? "" : country[2];
	}

	private static String[] find(int column, String value) {
		for (String row : COUNTRIES) {
			String[] country = row.split(":");
			if (country[column].equals(value)) return country;
		}
		return null;
	}
}
