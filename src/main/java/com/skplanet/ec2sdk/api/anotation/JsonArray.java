package com.skplanet.ec2sdk.api.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * API JSON Response에 data가 JSONArray 타입으로 들어 있는 경우 설정 한다.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.METHOD})
public @interface JsonArray {

}
