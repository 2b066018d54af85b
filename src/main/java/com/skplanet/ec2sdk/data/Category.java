/*
 * Plain holder for a category's number, name and count, all kept as strings.
 */
package com.skplanet.ec2sdk.data;

public class Category {
    public String categoryNo;
    public String categoryName;
    public String ctegoryCount;
}
