/*
 * Gives access to the API request groups, such as seller, auth, room, message, member, etc and
 * upload. Each accessor creates its request object on the first call and returns the same instance
 * from then on, so callers of one API object share it. The nested interfaces define the callback
 * shapes that request code reports results through.
 */
package com.skplanet.ec2sdk.api;

import com.skplanet.ec2sdk.api.request.AuthRequest;
import com.skplanet.ec2sdk.api.request.EtcRequest;
import com.skplanet.ec2sdk.api.request.MemberRequest;
import com.skplanet.ec2sdk.api.request.MessageRequest;
import com.skplanet.ec2sdk.api.request.OperatorRequest;
import com.skplanet.ec2sdk.api.request.RoomRequest;
import com.skplanet.ec2sdk.api.request.SellerRequest;
import com.skplanet.ec2sdk.api.request.UploadRequest;

/**
 * API 요청 객체들을 리턴할 수 있는 메소드를 가진다.
 */
public class API {
	private SellerRequest seller = null;
	private AuthRequest auth = null;
	private RoomRequest room = null;
	private MessageRequest msg = null;
	private MemberRequest member = null;
	private OperatorRequest operator = null;
	private EtcRequest etc = null;
  private UploadRequest upload = null;

	public API() {}

	/**
	 * All accessors follow the same pattern: a null field means the object is not yet built, and
	 * the first call creates it.
	 */
	public SellerRequest seller() {
		if (null == seller) {
			seller = new SellerRequest();
		}
		return seller;
	}
	public AuthRequest auth() {
		if (null == auth) {
			auth = new AuthRequest();
		}
		return auth;
	}

	public RoomRequest room() {
		if (null == room) {
			room = new RoomRequest();
		}
		return room;
	}

	public MessageRequest msg() {
		if (null == msg) {
			msg = new MessageRequest();
		}
		return msg;
	}

	public MemberRequest member() {
		if (null == member) {
			member = new MemberRequest();
		}
		return member;
	}

	public EtcRequest etc() {
		if (null == etc) {
			etc = new EtcRequest();
		}
		return etc;
	}

  public UploadRequest upload() {
    if (null == upload) {
      upload = new UploadRequest();
    }
    return upload;
  }

	/**
	 * Success and error results come as varargs, so the number and types of values depend on the
	 * request that calls it.
	 */
	public static interface ResponseHandler {
		void onSuccess(Object... _params);
		void onError(Object... _params);
	}

	/**
	 * Gets the raw response body as a string for both outcomes.
	 */
	public static interface StringResponseHandle {
		public void onSuccess(final String responseBody);
		public void onError(final String responseBody);
	}

	/**
	 * Reports only success or failure, with no payload.
	 */
	public static interface EntityCallback {
		public void onSuccess();
		public void onError();
	}
}
