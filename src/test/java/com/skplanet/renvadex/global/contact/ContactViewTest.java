/*
 * Checks ContactView.isMatch, the contact search, on three Korean contacts built here with a name
 * and a phone number.
 */
package com.skplanet.renvadex.global.contact;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactViewTest {

    /** The contact search matches a name, its initial consonants (double ones as single) or the phone digits. */
    @Test
    public void searchMatchesNameInitialsAndPhone() {
        ContactView view = new ContactView(RuntimeEnvironment.getApplication());
        Contact hong = new Contact();
        hong.setName("홍길동");
        hong.setPhone("01012345678");
        Contact kim = new Contact();
        kim.setName("김철수");
        kim.setPhone("01099990000");
        Contact tteok = new Contact();
        tteok.setName("떡볶이");
        tteok.setPhone("0212341234");

        assertTrue(view.isMatch("길동", hong));
        assertTrue(view.isMatch("ㅎㄱㄷ", hong));
        // Initials need not start at the first syllable: ㄱㄷ matches the last two syllables of 홍길동.
        assertTrue(view.isMatch("ㄱㄷ", hong));
        // A run of the phone's digits matches as well.
        assertTrue(view.isMatch("5678", hong));
        assertFalse(view.isMatch("ㅎㄱㄷ", kim));
        // 떡 and 볶 begin with ㄸ and ㅃ, which are compared as ㄷ and ㅂ.
        assertTrue(view.isMatch("ㄷㅂ", tteok));
        // A Latin query matches neither the name nor the phone.
        assertFalse(view.isMatch("Bob", kim));
    }
}
