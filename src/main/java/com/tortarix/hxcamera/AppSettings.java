/*
 * Holds process-wide settings as static fields and fills them from setting.dat in the navigation
 * directory. loadSettings reads the whole file into memory and hands it to parseSettings.
 * parseSettings checks an XOR checksum over the declared length, then walks the buffer with one
 * running offset: fixed integer codes, GBK strings, PointData records, mail and owner strings, two
 * timestamps and version-gated trailing records. Each field parseSettings assigns keeps its
 * initializer or static-block value until a parse passes the checksum.
 */
package com.tortarix.hxcamera;

import com.tortarix.navigation.NaviHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AppSettings {
    /**
     * Number of PointData records read after the four region names; zero or negative leaves
     * pointDataArray null.
     */
    static int entryCount = 0;
    /**
     * The region names and codes below are overwritten by parseSettings: the codes come from the
     * fixed header, the names from the first four strings.
     */
    public static String cityName = null;
    public static int cityCode = 0;
    public static String provinceName = null;
    public static int provinceCode = 0;
    public static String countryName = null;
    public static int countryCode = 0;
    public static String districtName = null;
    public static int districtCode = 0;
    /**
     * Single raw bytes read right after recordCount, only when formatVersion is above 1.
     */
    static byte flagA = 0;
    static byte flagB = 0;
    /**
     * Read only when formatVersion is above 1; it is both the byte length of blobData and the
     * number of entries in each item array.
     */
    static short recordCount = 0;
    static byte[] blobData = null;
    /**
     * Read from bytes 4 and 5; gates the trailing extraInt and record sections and is passed to
     * every PointData parse.
     */
    static short formatVersion = 0;
    /**
     * Stored in the file in the order timestampB then timestampA, right after the owner strings.
     */
    static int timestampA = 0;
    static int timestampB = 0;
    static int extraInt = 0;
    /**
     * Nine parallel per-record arrays, where index i in each belongs to the same record; they are
     * reset to null before each version-2-or-later parse and stay null when recordCount is 0.
     */
    static String[] itemNames = null;
    static String[] itemCodes = null;
    static String[] itemUrls = null;
    static String[] itemBadges = null;
    static String[] itemTexts = null;
    static String[] itemSummaries = null;
    static String[] itemTags = null;
    static String[] itemLabels = null;
    static String[] itemDescriptions = null;
    /**
     * Space-separated entries of the form label|code; the last entry carries code 0.
     */
    static String categoryTable = "自然景观|80101 人文景观|80102 参观展览|80200 旅行服务|80300 景点出入口|80401 景点入口|80402 景点出口|80403 卫生间|70112 餐饮|10000 住宿|20000 购物|50000 交通出行|90000 娱乐健身|60000 未分类|0";
    /**
     * Same label|code layout as categoryTable, with codes 1, 2 and 0.
     */
    static String moveModeTable = "仅用于车辆导航|1 仅用于步行导航|2 适用于步行导航及车辆导航|0";
    static String noticeTimeError = "注意：结束时间不能早于开始时间！";
    static String noTrackDataError = "在指定时间内没有历史足迹数据！";
    static String searchFailedMessage = "查找失败！";
    static String notFoundMessage = "没有找到！";
    static String checkRegionHint = "请检查是否正确选择了查找地区或城市。";
    static String paidNoticePrefix = "使用本数据您需支付";
    static String paidNoticeSuffix = "元，要继续吗？";
    static String smtpHost = "smtp.qq.com";
    static String senderAddress = "sender@mail.example";
    static String senderAccount = "sender";
    static String senderPassword = "MAIL_PASSWORD";
    /**
     * Default HTML that a checksum-valid parse replaces with the file's shareHtml string.
     */
    static String shareHtml = "<p><span style=\"font-size:12px;\">&nbsp;&nbsp;&nbsp;&nbsp;欢行有我是您社交，自驾，旅游的忠实伴侣。目前，欢行有我支持苹果iOS手机及安卓系统手机。</p> <p align=\"center\"><a href=\"http://itunes.apple.com/us/app/huan-xing-you-wo/idYOUR_APP_ID?mt=8\" target=\"_blank\"><font size=4>苹果手机下载安装</a></font></p>  <p align=\"center\"><a href=\"https://www.mapsite.example/download/lbs.apk\"><font size=4>安卓手机下载安装</a> </p> </body>    </html>";
    /**
     * Primary and backup mail settings: the static block sets both to the same defaults, and
     * parseSettings copies the newly parsed primaries into the backups.
     */
    static String mailHost;
    static String mailAddress;
    static String mailAccount;
    static String mailPassword;
    static String backupMailHost;
    static String backupMailAddress;
    static String backupMailAccount;
    static String backupMailPassword;
    /**
     * Rebuilt on each checksum-valid parse, one PointData per entryCount.
     */
    static PointData[] pointDataArray = null;
    static String regionName = null;
    static String regionCode = null;
    /**
     * Default that a checksum-valid parse replaces with the file's homeUrl string.
     */
    static String homeUrl = "http://www.mapsite.example";
    static String ownerName = null;
    static String ownerPhone = null;
    static String ownerEmail = null;
    static String ownerAddress = null;
    static String ownerCity = null;
    static String ownerProvince = null;
    static String ownerCountry = null;

    static {
        // Primary and backup sets start equal, so code reading either before a load sees identical
        // values.
        String host = "smtp.qq.com";
        mailHost = host;
        backupMailHost = host;
        String address = "sender@mail.example";
        mailAddress = address;
        backupMailAddress = address;
        String account = "sender";
        mailAccount = account;
        backupMailAccount = account;
        String password = "MAIL_PASSWORD";
        mailPassword = password;
        backupMailPassword = password;
    }

    /**
     * Returns true when the SD card is mounted, setting.dat opens, is longer than 10 bytes and the
     * single read returns at least one byte; parseSettings' own result is not consulted, so true
     * can follow a failed checksum.
     */
    public static boolean loadSettings() {
        boolean result = false;
        if (NaviHelper.isSdCardMounted()) {
            File file = new File(NaviHelper.getNaviDir(), "setting.dat");
            BufferedInputStream bis = null;
            try {
                // A missing or unreadable file is printed and leaves bis null, so the method
                // returns false without touching any field.
                bis = new BufferedInputStream(new FileInputStream(file));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bis != null) {
                try {
                    // file.length() is cast to int and sizes one buffer for the whole file.
                    int fileLen = (int) file.length();
                    if (fileLen > 10) {
                        byte[] fileBuf = new byte[fileLen];
                        // One read call; the parser gets the count actually read, not the file
                        // length.
                        int bytesRead = bis.read(fileBuf);
                        if (bytesRead > 0) {
                            parseSettings(fileBuf, bytesRead);
                            result = true;
                        }
                    }
                    bis.close();
                } catch (IOException e2) {
                }
            }
        }
        return result;
    }

    // Returns the offset unchanged; no bounds check is made.
    static int checkOffset(byte[] buf, int offset, int remaining) {
        return offset;
    }

    /**
     * Returns false and changes nothing when the declared length exceeds len or the checksum
     * fails; otherwise it decodes every field in place and returns true.
     */
    static boolean parseSettings(byte[] buf, int len) {
        boolean isValid = false;
        // The first 4 bytes give the declared length, and those same bytes fall inside the
        // checksum range.
        int declaredLen = CameraHub.readIntLE(buf, 0);
        if (declaredLen <= len) {
            // The XOR of all declared bytes must be zero.
            byte checksum = 0;
            for (int i = 0; i < declaredLen; i++) {
                checksum = (byte) (checksum ^ buf[i]);
            }
            // A writer zeroes the total by choosing one byte as the XOR of all the others; for
            // bytes 0x0A and 0x03, a third byte of 0x09 makes the result 0.
            if (checksum == 0) {
                isValid = true;
                // Fixed header: the version is at offset 4, the city, province, country and
                // district codes at 6, 10, 14 and 18, and entryCount at 22, so the first string
                // starts at 26.
                int off = 4;
                formatVersion = CameraHub.readShortLE(buf, off);
                off += 2;
                cityCode = CameraHub.readIntLE(buf, off);
                off += 4;
                provinceCode = CameraHub.readIntLE(buf, off);
                off += 4;
                countryCode = CameraHub.readIntLE(buf, off);
                off += 4;
                districtCode = CameraHub.readIntLE(buf, off);
                off += 4;
                entryCount = CameraHub.readIntLE(buf, off);
                off += 4;
                // Each string field is measured by cstringLength at the current offset, decoded
                // from GBK with that length, and the offset is advanced by the same amount; a
                // wrong length shifts every later field.
                int cityLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                cityName = CameraHub.readGbkString(buf, off, cityLen);
                off += cityLen;
                int provinceLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                provinceName = CameraHub.readGbkString(buf, off, provinceLen);
                off += provinceLen;
                int countryLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                countryName = CameraHub.readGbkString(buf, off, countryLen);
                off += countryLen;
                int districtLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                districtName = CameraHub.readGbkString(buf, off, districtLen);
                off += districtLen;
                // Cleared first so a zero entryCount leaves no records from an earlier parse.
                pointDataArray = null;
                if (entryCount > 0) {
                    pointDataArray = new PointData[entryCount];
                    for (int i = 0; i < entryCount; i++) {
                        pointDataArray[i] = new PointData();
                        // PointData.parse returns the offset just past its record and also
                        // receives formatVersion.
                        off = pointDataArray[i].parse(buf, off, len - off, formatVersion);
                    }
                }
                int regionLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                regionName = CameraHub.readGbkString(buf, off, regionLen);
                off += regionLen;
                int regionCodeLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                regionCode = CameraHub.readGbkString(buf, off, regionCodeLen);
                off += regionCodeLen;
                int homeUrlLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                homeUrl = CameraHub.readGbkString(buf, off, homeUrlLen);
                off += homeUrlLen;
                int shareHtmlLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                shareHtml = CameraHub.readGbkString(buf, off, shareHtmlLen);
                off += shareHtmlLen;
                int mailHostLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                mailHost = CameraHub.readGbkString(buf, off, mailHostLen);
                off += mailHostLen;
                int mailAddrLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                mailAddress = CameraHub.readGbkString(buf, off, mailAddrLen);
                off += mailAddrLen;
                int mailAcctLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                mailAccount = CameraHub.readGbkString(buf, off, mailAcctLen);
                off += mailAcctLen;
                int mailPwdLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                mailPassword = CameraHub.readGbkString(buf, off, mailPwdLen);
                off += mailPwdLen;
                // Backups mirror the freshly read primaries and replace the static-block defaults.
                backupMailHost = mailHost;
                backupMailAddress = mailAddress;
                backupMailAccount = mailAccount;
                backupMailPassword = mailPassword;
                int ownerNameLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                ownerName = CameraHub.readGbkString(buf, off, ownerNameLen);
                off += ownerNameLen;
                int ownerPhoneLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                ownerPhone = CameraHub.readGbkString(buf, off, ownerPhoneLen);
                off += ownerPhoneLen;
                int ownerEmailLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                ownerEmail = CameraHub.readGbkString(buf, off, ownerEmailLen);
                off += ownerEmailLen;
                int ownerAddrLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                ownerAddress = CameraHub.readGbkString(buf, off, ownerAddrLen);
                off += ownerAddrLen;
                int ownerCityLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                ownerCity = CameraHub.readGbkString(buf, off, ownerCityLen);
                off += ownerCityLen;
                int ownerProvLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                ownerProvince = CameraHub.readGbkString(buf, off, ownerProvLen);
                off += ownerProvLen;
                int ownerCountryLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                ownerCountry = CameraHub.readGbkString(buf, off, ownerCountryLen);
                off += ownerCountryLen;
                // Trailer after the owner strings: timestampB and timestampA, then extraInt only
                // from version 3, then the record section from version 2.
                timestampB = CameraHub.readIntLE(buf, off);
                off += 4;
                timestampA = CameraHub.readIntLE(buf, off);
                off += 4;
                // Example: version 2 skips extraInt and reads the records; version 1 stops after
                // the two timestamps and leaves extraInt, recordCount, the flags, blobData and the
                // item arrays unchanged.
                if (formatVersion > 2) {
                    extraInt = CameraHub.readIntLE(buf, off);
                    off += 4;
                }
                if (formatVersion > 1) {
                    recordCount = CameraHub.readShortLE(buf, off);
                    off += 2;
                    flagA = buf[off];
                    off++;
                    flagB = buf[off];
                    off++;
                    // recordCount raw bytes follow the two flag bytes; a negative count makes this
                    // allocation throw NegativeArraySizeException, which loadSettings does not
                    // catch.
                    blobData = new byte[recordCount];
                    CameraHub.copyBytes(blobData, 0, buf, off, recordCount);
                    off += recordCount;
                    // All nine arrays are cleared together so they are either all null or all
                    // recordCount long.
                    itemNames = null;
                    itemUrls = null;
                    itemCodes = null;
                    itemBadges = null;
                    itemTexts = null;
                    itemSummaries = null;
                    itemTags = null;
                    itemLabels = null;
                    itemDescriptions = null;
                    if (recordCount > 0) {
                        itemNames = new String[recordCount];
                        itemUrls = new String[recordCount];
                        itemCodes = new String[recordCount];
                        itemBadges = new String[recordCount];
                        itemTexts = new String[recordCount];
                        itemSummaries = new String[recordCount];
                        itemTags = new String[recordCount];
                        itemLabels = new String[recordCount];
                        itemDescriptions = new String[recordCount];
                        // Each record is nine consecutive strings in the order name, code, url,
                        // badge, text, summary, tag, label, description, whatever the allocation
                        // order above.
                        for (int i = 0; i < recordCount; i++) {
                            int nameLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                            itemNames[i] = CameraHub.readGbkString(buf, off, nameLen);
                            off += nameLen;
                            int codeLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                            itemCodes[i] = CameraHub.readGbkString(buf, off, codeLen);
                            off += codeLen;
                            int urlLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                            itemUrls[i] = CameraHub.readGbkString(buf, off, urlLen);
                            off += urlLen;
                            int badgeLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                            itemBadges[i] = CameraHub.readGbkString(buf, off, badgeLen);
                            off += badgeLen;
                            int textLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                            itemTexts[i] = CameraHub.readGbkString(buf, off, textLen);
                            off += textLen;
                            int summaryLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                            itemSummaries[i] = CameraHub.readGbkString(buf, off, summaryLen);
                            off += summaryLen;
                            int tagLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                            itemTags[i] = CameraHub.readGbkString(buf, off, tagLen);
                            off += tagLen;
                            int labelLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                            itemLabels[i] = CameraHub.readGbkString(buf, off, labelLen);
                            off += labelLen;
                            int descLen = CameraHub.cstringLength(buf, checkOffset(buf, off, len - off));
                            itemDescriptions[i] = CameraHub.readGbkString(buf, off, descLen);
                            off += descLen;
                        }
                    }
                }
            }
        }
        return isValid;
    }
}
