package com.telteto.android.dto;

import java.util.ArrayList;

/**
 * Push terms agreement records as returned by the server.
 */
public class PushTermsDto extends BaseBean {
	
	public ArrayList<Terms> terms;
	

	/**
	 * Inner, not static, so each instance is tied to an enclosing PushTermsDto.
	 */
	public class Terms {
		public String deviceId;
		public String termsAlias;
		public String deviceType;
		public String agreeYn;
		public String regDt;
		
	}


}
