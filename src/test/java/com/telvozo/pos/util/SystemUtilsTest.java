package com.telvozo.pos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import org.junit.jupiter.api.Test;

class SystemUtilsTest {

    @Test
    void hostNameAndProgramFolder() throws Exception {
        assertEquals(InetAddress.getLocalHost().getHostName(), SystemUtils.getLocalHostName());
        assertEquals(System.getProperty("dirname.path"), SystemUtils.getCurrentSystemPath());
    }
}
