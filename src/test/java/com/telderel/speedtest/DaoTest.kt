/*
 * Checks that the Dao returns nothing before any insert, keeps records newest first, and stamps
 * each one with a date.
 */
package com.telderel.speedtest

import com.telderel.speedtest.dao.Dao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DaoTest {
    @Test
    fun keepsRecordsNewestFirstAndGivesNoTopOnAnEmptyTable() {
        val dao = Dao.getInstance(RuntimeEnvironment.getApplication())
        // queryTopData gives an empty map, not null, while the table is empty.
        assertTrue(dao.queryTopData().isEmpty())
        dao.insertData("10", "1.00", "2.00")
        dao.insertData("11", "3.00", "4.00")
        // Rows come by id descending, so the second insert (ping 11) comes first.
        assertEquals(listOf("11", "10"), dao.queryData().map { it["ping"] })
        assertEquals(dao.queryData()[0], dao.queryTopData())
        // The stored date has the form yyyy-MM-dd HH:mm:ss.
        assertTrue(dao.queryTopData()["date"]!!.matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")))
    }
}
