package com.skplanet.ec2sdk.utils;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.data.RoomData.Member;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Like Ec2Comparator: the current user first, then names compared with digit runs by numeric
 * value. The scan cursors are fields, so an instance must not be shared by concurrent sorts.
 */
public class Ec2MemberComparator<T> implements Comparator<T>
{
	private String str1;
	private String str2;
	private int pos1;
	private int pos2;
	private int len1;
	private int len2;
	private final RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.KOREA);

	@Override
	public int compare(T object1, T object2)
	{
		int result;
		Member buddySnapShot1 = (Member)object1;
		Member buddySnapShot2 = (Member)object2;
		if(buddySnapShot1.usn.equals(Conf.getUserID())){
			return -1;
		}else if(buddySnapShot2.usn.equals(Conf.getUserID())){
			return 1;
		}
		str1 = buddySnapShot1.name;
		str2 = buddySnapShot2.name;
		len1 = str1.length();
		len2 = str2.length();
		result = 0;
		pos1 = pos2 = 0;

		// empty string always first
		if (len1 == 0) {
			// Empty names sort before all others.
			return (len2 != 0) ? -1 : 0;
		} else if (len2 == 0) {
			return 1;
		}

		do {
			if (pos1 >= len1 || pos2 >= len2) {
				// When one name runs out with everything equal so far, the length difference
				// decides, so the shorter name comes first.
				return len1 - len2;
			}
			char ch1 = str1.charAt(pos1);
			char ch2 = str2.charAt(pos2);

			if (Character.isDigit(ch1)) // if Arabic number
			{
				if (Character.isDigit(ch2)) {
					// compare numbers
					result = compareNumbers();
				} else {
					// numbers after other words
					return 1;
				}
			} else if (Character.isLetter(ch1)) // if word
			{
				if (Character.isLetter(ch2)) {
					// compare other word (english, korean, japanese)
					result = compareOther(true);
				} else {
					return -1;
				}
			} else if (Character.isDigit(ch2)) {
				return -1;
			} else if (Character.isLetter(ch2)) {
				return 1;
			} else {
				// compare other symbols
				result = compareOther(false);
			}
		} while (result == 0);

		return result;
	}

	/**
	 * Leading zeros are skipped and counted. A longer digit run is larger, and equal lengths are
	 * decided by the first differing digit. Identical values put fewer leading zeros first: "7"
	 * before "007".
	 */
	private int compareNumbers() {
		int result = 0;
		char ch1 = '\0';
		char ch2 = '\0';
		int nzero1 = 0;
		int nzero2 = 0;

		// read pass zero
		while (pos1 < len1) {
			ch1 = str1.charAt(pos1++);

			if (ch1 == '0') {
				nzero1++; // count zeros
			} else {
				break; // no more zeros
			}
		}

		while (pos2 < len2) {
			ch2 = str2.charAt(pos2++);

			if (ch2 == '0') {
				nzero2++; // count zeros
			} else {
				break; // no more zeros
			}
		}

		boolean eos1;

		while (true) {
			// is end of string?
			eos1 = (ch1 == '\0') || !Character.isDigit(ch1);

			boolean eos2 = (ch2 == '\0') || !Character.isDigit(ch2);

			if (eos1 && eos2) {
				// if both end of string
				if (ch1 != '\0') {
					pos1--;
				}
				if (ch2 != '\0') {
					pos2--;
				}
				break;
			}
			if (eos1) {
				return -1;
			} else if (eos2) {
				// one word ended?
				return 1;
			} else {
				// both is not ended
				if (result == 0) {
					// no previous difference at the beginning
					// compare char with same weight
					result = ch1 - ch2;
				}

				if (pos1 < len1) {
					ch1 = str1.charAt(pos1++);
				} else {
					ch1 = '\0';
				}

				if (pos2 < len2) {
					ch2 = str2.charAt(pos2++);
				} else {
					ch2 = '\0';
				}
			}
		}

		// the numbers are identical ?
		if (eos1) {
			// yes, if they identical
			if (result == 0) {
				// return difference by zeros
				result = nzero1 - nzero2;
			}
		}

		return result;
	}

	/**
	 * Compares a single character from each name using Korean collation.
	 */
	private int compareOther(boolean isLetters) {
		char ch1 = str1.charAt(pos1++);
		char ch2 = str2.charAt(pos2++);
		return collator.compare(String.valueOf(ch1), String.valueOf(ch2));
	}

}
