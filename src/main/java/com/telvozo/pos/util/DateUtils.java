package com.telvozo.pos.util;

import java.text.SimpleDateFormat;

public class DateUtils {

    // date and time of a ticket in its NF525 signature
    public static final SimpleDateFormat SDF_DATE_SIGNATURE = new SimpleDateFormat("yyyyMMddHHmmss");
}
