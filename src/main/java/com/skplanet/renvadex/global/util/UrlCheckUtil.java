/*
 * Decides whether a URL's host falls under one of the preloaded service-access domains, matching
 * case-insensitively either the domain itself or any of its subdomains. An empty domain list lets
 * every URL through.
 */
package com.skplanet.renvadex.global.util;

import android.net.Uri;

import com.skplanet.renvadex.global.data.PreloadData;

import java.util.List;
import java.util.Locale;

import skt.tmall.mobile.util.Trace;

public class UrlCheckUtil {

	/**
	 * serviceAccessDomain 리스트에 있는지 조사함 (리스트가 비어 있으면 true)
	 */
	public static boolean isServiceAccessDomain(String url){
		boolean checkResult = false;
		try{
			// A null list throws at isEmpty, so the catch below logs it and the method returns
			// false.
			List<String> serviceAccessDomainList = PreloadData.getInstance().getServiceAccessDomain();
			if(serviceAccessDomainList.isEmpty()){
				checkResult = true;
			}else{
				String host = Uri.parse(url).getHost();
				// A URL without a host, such as a relative path, never matches and yields false.
				if(host != null){
					host = host.toLowerCase(Locale.US);
					for(String serviceAccessDomain : serviceAccessDomainList){
						if(isHostInDomain(host, serviceAccessDomain)){
							checkResult = true;
						}
					}
				}
			}
		}catch(Exception e){
			Trace.e(e);
		}

		return checkResult;
	}

	private static boolean isHostInDomain(String host, String domain){
		if(domain == null){
			return false;
		}
		String d = domain.trim().toLowerCase(Locale.US);
		if(d.startsWith(".")){
			d = d.substring(1);
		}
		if(d.length() == 0){
			return false;
		}
		// A leading dot is dropped first, so ".Example.com" matches "example.com" and
		// "shop.example.com" but not "badexample.com".
		return host.equals(d) || host.endsWith("." + d);
	}

}
