/*
 * Converts textual IP addresses into network-order byte arrays and tests strings for valid IPv4 or
 * IPv6 form. parseIpv4 accepts one to four dot-separated decimal parts. parseIpv6 scans character
 * by character, collecting 16-bit hex groups, expanding one "::" and passing a dotted tail to
 * parseIpv4. A complete IPv6 result goes through extractIpv4FromMapped, so an IPv4-mapped literal
 * comes back as 4 bytes. The is...Address methods only test the parsers' results for null, which
 * is how the parsers report malformed input.
 */
package com.meituan.android.httpdns;

public class IPAddressUtil {

    private static final int IPV4_LENGTH = 4;
    private static final int IPV6_LENGTH = 16;
    private static final int IPV6_GROUP_BYTES = 2;

    public static byte[] extractIpv4FromMapped(byte[] ip) {
        if (isIpv4MappedAddress(ip)) {
            byte[] ipv4 = new byte[IPV4_LENGTH];
            System.arraycopy(ip, 12, ipv4, 0, IPV4_LENGTH);
            return ipv4;
        }
        return null;
    }

    private static boolean isIpv4MappedAddress(byte[] ip) {
        if (ip.length < IPV6_LENGTH) {
            // Note: this also catches cases where we don't have an IPv6 address at all.
            return false;
        }
        // Ipv4 mapped addresses have the first 10 bytes as zero, followed by 0xffff.
        return ip[0] == 0x00 && ip[1] == 0x00 && ip[2] == 0x00 && ip[3] == 0x00
                && ip[4] == 0x00 && ip[5] == 0x00 && ip[6] == 0x00 && ip[7] == 0x00
                && ip[8] == 0x00 && ip[9] == 0x00 && ip[10] == (byte) 0xff
                && ip[11] == (byte) 0xff;
    }

    /**
     * IPV4转为byte数组
     */
    public static byte[] parseIpv4(String address) {
        // A null address throws NullPointerException here, so callers must pass non-null.
        if (address.length() == 0) {
            return null;
        }

        byte[] bytes = new byte[IPV4_LENGTH];
        // Keeping trailing empty parts makes "1.2.3." count as four parts, and it fails when the
        // empty part reaches parseInt.
        String[] parts = address.split("\\.", -1); // Do not throw away empty trailing strings if any

        try {
            switch (parts.length) {
                /*
                 * Integer.parseInt throws a NumberFormatException, a subclass of
                 * IllegalArgumentException, if the String does not contain a
                 * parsable int.
                 */
                case 1:
                    // One part is the whole 32-bit address, read as long because it can exceed
                    // Integer.MAX_VALUE: "3232235777" is 0xC0A80101, giving 192.168.1.1.
                    long value0 = Long.parseLong(parts[0]);
                    if (value0 < 0 || value0 > 0xffffffffL) {
                        return null;
                    }

                    bytes[0] = (byte) ((value0 >> 24) & 0xff);
                    bytes[1] = (byte) (((value0 & 0xffffff) >> 16) & 0xff);
                    bytes[2] = (byte) (((value0 & 0xffff) >> 8) & 0xff);
                    bytes[3] = (byte) (value0 & 0xff);
                    break;
                // Two parts, a.b: a is one byte and b fills the low 24 bits, so "10.1" gives
                // 10.0.0.1.
                case 2:
                    long value1 = Integer.parseInt(parts[0]);
                    if (value1 < 0 || value1 > 0xff) {
                        return null;
                    }

                    bytes[0] = (byte) (value1 & 0xff);

                    long value2 = Integer.parseInt(parts[1]);
                    if (value2 < 0 || value2 > 0xffffff) {
                        return null;
                    }

                    bytes[1] = (byte) ((value2 >> 16) & 0xff);
                    bytes[2] = (byte) (((value2 & 0xffff) >> 8) & 0xff);
                    bytes[3] = (byte) (value2 & 0xff);
                    break;
                // Three parts, a.b.c: two single bytes then a 16-bit tail, so "1.2.3" gives
                // 1.2.0.3.
                case 3:
                    for (int i = 0; i < 2; ++i) {
                        long value = Integer.parseInt(parts[i]);
                        if (value < 0 || value > 0xff) {
                            return null;
                        }

                        bytes[i] = (byte) (value & 0xff);
                    }

                    long value3 = Integer.parseInt(parts[2]);
                    if (value3 < 0 || value3 > 0xffff) {
                        return null;
                    }

                    bytes[2] = (byte) ((value3 >> 8) & 0xff);
                    bytes[3] = (byte) (value3 & 0xff);
                    break;
                // Parts are read as decimal, so "010" reads as 10, and a negative part fails the
                // range check.
                case 4:
                    for (int i = 0; i < 4; ++i) {
                        long value = Integer.parseInt(parts[i]);
                        if (value < 0 || value > 255) {
                            return null;
                        }

                        bytes[i] = (byte) (value & 0xff);
                    }
                    break;
                default:
                    return null;
            }
        } catch (NumberFormatException e) {
            // Reached for empty parts, non-digits, or numbers too long for int (long in the
            // one-part case).
            return null;
        }

        return bytes;
    }

    /**
     * Returns 16 bytes for a valid IPv6 literal, 4 bytes when it is IPv4-mapped, and null
     * otherwise. Any zone after '%' is ignored.
     */
    public static byte[] parseIpv6(String ipString) {
        if (ipString.length() < 2) {// ::
            return null;
        }
        char[] ipChars = ipString.toCharArray();
        byte[] ipBytes = new byte[IPV6_LENGTH];
        int ipBytesLength = ipChars.length;
        int percent = ipString.indexOf("%");
        if (percent == ipBytesLength - 1) {// fe80::1%
            return null;
        }
        if (percent != -1) {// fe80::1%en0
            ipBytesLength = percent;
        }
        // compress is the byte offset where "::" appeared, or -1 if none. probeGroupStop is true
        // while hex digits of an unfinished group sit in value.
        int compress = -1;
        int bytesIndex = 0;
        int probeIndex = 0;
        boolean probeGroupStop = false;

        // A leading colon is legal only as the start of "::". probeIndex is left on the second
        // colon so the loop records compression at offset 0.
        if (ipChars[probeIndex] == ':') {
            if (ipChars[++probeIndex] != ':') {
                return null;
            }
        }

        int value = 0;
        probeGroup:
        for (int payloadBeginIndex = probeIndex; probeIndex < ipBytesLength; ++probeIndex) {
            char ipChar = ipChars[probeIndex];
            switch (ipChar) {
                case ':':
                    // With no pending digits, this colon completes a "::". A second one, as in
                    // "1::2::3", is rejected.
                    if (!probeGroupStop) {
                        if (compress != -1) {
                            return null;
                        }
                        payloadBeginIndex = probeIndex + 1;
                        compress = bytesIndex;
                        value = 0;
                        probeGroupStop = false;
                        break;
                    } else {
                        // A trailing single colon, as in "1:", is rejected. Otherwise the pending
                        // group is written big-endian, e.g. "abc" as 0x0a, 0xbc.
                        if (probeIndex + 1 == ipBytesLength) {
                            return null;
                        }
                        int bytesLength = 2;
                        if (bytesIndex + bytesLength > IPV6_LENGTH) {
                            return null;
                        }

                        ipBytes[bytesIndex++] = (byte) ((value >> 8) & 0xff);
                        ipBytes[bytesIndex++] = (byte) (value & 0xff);
                        payloadBeginIndex = probeIndex + 1;
                        value = 0;
                        probeGroupStop = false;
                    }
                    break;
                case '.':
                    // the rest of the string is an embedded IPv4 address
                    if (bytesIndex + IPV4_LENGTH > IPV6_LENGTH) {
                        return null;
                    }

                    // The IPv4 text starts at the current group's first character, so the digits
                    // already read as hex are discarded and re-read as decimal.
                    String ipv4Str = ipString.substring(payloadBeginIndex, ipBytesLength);
                    // Exactly three dots are required, so shorthand that parseIpv4 accepts, like
                    // "1.2.3", is refused inside an IPv6 literal.
                    int dotCount = 0;
                    int ipv4StrLength = ipv4Str.length();
                    for (int i = 0; i < ipv4StrLength; ) {
                        char ipv4Char = ipv4Str.charAt(i);
                        if (ipv4Char != '.') {
                            ++i;
                            continue;
                        }

                        if (++dotCount > 3) {
                            return null;
                        }

                        ++i;
                    }

                    if (dotCount != 3) {
                        return null;
                    }

                    byte[] ipv4Bytes = parseIpv4(ipv4Str);
                    if (ipv4Bytes == null) {
                        return null;
                    }
                    for (int index = 0, ipv4BytesLength = ipv4Bytes.length; index < ipv4BytesLength; index++) {
                        byte ipv4SubValue = ipv4Bytes[index];
                        ipBytes[bytesIndex++] = ipv4SubValue;
                    }
                    probeGroupStop = false;
                    // The IPv4 part must end the address. Clearing probeGroupStop stops the
                    // leftover hex value from being flushed below.
                    break probeGroup;
                default:
                    int digit = Character.digit(ipChar, 16);
                    if (digit == -1) {
                        return null;
                    }

                    // A fifth significant hex digit, as in "12345", pushes the group past 0xffff.
                    value = (value << 4) | digit;
                    if (value > 0xffff) {
                        return null;
                    }

                    probeGroupStop = true;
                    break;
            }
        }
        if (probeGroupStop) {
            int bytesLength = 2;
            if (bytesIndex + bytesLength > IPV6_LENGTH) {
                return null;
            }

            ipBytes[bytesIndex++] = (byte) ((value >> 8) & 0xff);
            ipBytes[bytesIndex++] = (byte) (value & 0xff);
        }
        if (compress != -1) {
            int groupSize = 0;
            groupSize = bytesIndex - compress;
            // A full 16 bytes leaves nothing for "::" to stand for, so "1:2:3:4::5:6:7:8" is
            // rejected.
            if (bytesIndex == IPV6_LENGTH) {
                return null;
            }

            // Shifts the bytes written after the gap to the end and zeroes their old slots: "1::2"
            // goes from 00 01 00 02 to 00 01, twelve zeros, 00 02.
            for (int srcIndex = compress + groupSize - 1, dstIndex = IPV6_LENGTH - 1; srcIndex >= compress; srcIndex--) {
                ipBytes[dstIndex--] = ipBytes[srcIndex];
                ipBytes[srcIndex] = 0;
            }

            bytesIndex = IPV6_LENGTH;
        }
        if (bytesIndex != IPV6_LENGTH) {
            return null;
        }

        byte[] ipv4 = extractIpv4FromMapped(ipBytes);
        if (ipv4 != null) {
            return ipv4;
        }

        return ipBytes;
    }


    public static boolean isIpv4Address(String ip) {
        byte[] ipv4 = parseIpv4(ip);
        return ipv4 != null;
    }

    /**
     * Also true for IPv4-mapped literals, although parseIpv6 returns only four bytes for them.
     */
    public static boolean isIpv6Address(String ip) {
        byte[] ipBytes = parseIpv6(ip);
        return ipBytes != null;
    }
}
