/*
 * Checks the pinyin helpers and the alarm-time helpers with plain JUnit: pinyin conversion and
 * first-letter extraction, the next ring time for one-shot and weekly alarms, the repeat-day test
 * and zero-padded time formatting.
 */
package com.belnelia.idolclock;

import com.belnelia.idolclock.util.MyUtil;
import com.belnelia.idolclock.util.PingYinUtil;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 23: the public helpers PingYinUtil and MyUtil. */
public class HelpersTest {

    @Test
    public void pinyinAndFirstLetter() {
        // Surrounding spaces are dropped, the two Chinese characters come out as lower-case
        // pinyin, and the ASCII letter and digit pass through unchanged.
        assertEquals("aidoua1", PingYinUtil.getPingYin(" 爱豆a1 "));
        assertEquals("A", PingYinUtil.converterToFirstSpell("爱豆"));
        assertEquals("b", PingYinUtil.converterToFirstSpell("bob"));
        // A Chinese first character gives an upper-case initial, an ASCII letter keeps its own
        // case, and a leading digit gives an empty string.
        assertEquals("", PingYinUtil.converterToFirstSpell("1号"));
    }

    @Test
    public void nextRingTimeAndFormatting() {
        long now = System.currentTimeMillis();
        long once = MyUtil.calculateNextTime(7, 30, null);
        // A one-shot alarm must ring within the next 24 hours, whether 7:30 falls later today or
        // tomorrow.
        assertTrue(once > now && once <= now + 24L * 3600 * 1000);

        long weekly = MyUtil.calculateNextTime(7, 30, "2,4");
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(weekly);
        assertTrue(weekly > now && weekly <= now + 7L * 24 * 3600 * 1000);
        int day = next.get(Calendar.DAY_OF_WEEK);
        // The repeat string lists Calendar day numbers, so "2,4" means Monday (2) and Wednesday
        // (4), and the chosen instant must land on one of them.
        assertTrue(day == Calendar.MONDAY || day == Calendar.WEDNESDAY);
        assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, next.get(Calendar.MINUTE));
        // The other listed day comes later than the chosen one.
        long other = MyUtil.calculateNextTime(7, 30, day == Calendar.MONDAY ? "4" : "2");
        assertTrue(other > weekly);

        assertTrue(MyUtil.isRepeat("2,4", Calendar.WEDNESDAY));
        assertFalse(MyUtil.isRepeat(null, Calendar.WEDNESDAY));
        assertEquals("07:05", MyUtil.formatTime(7, 5));
        assertEquals("23:45", MyUtil.formatTime(23, 45));
    }
}
