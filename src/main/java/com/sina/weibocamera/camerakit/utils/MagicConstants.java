/*
 * Holds one fixed JSON document as a Java string constant; the class has no methods and no other
 * state. The document is an object whose count field is 15 and whose templates array holds 15
 * entries. Each entry has tid, name, status, mtime, tag_type, icon_small, icon_large and a mirrors
 * array. Every template lists five mirrors, and each mirror has mid, tid, status, zip_url and
 * mtime, so the text describes 75 mirror entries in all.
 */
package com.sina.weibocamera.camerakit.utils;

/**
 * Instances carry no state, so the constant is read through the class as
 * MagicConstants.MAGIC_LIST. The template names are non-ASCII literals, so javac must decode this
 * source with the encoding the file was saved in, or the names come out garbled. A single
 * class-file string constant is capped at 65535 bytes in modified UTF-8, where each of these
 * Chinese characters takes three bytes. Adding many more templates can therefore stop the class
 * from compiling.
 */
public class MagicConstants {
    /**
     * Being static final and built only from literals, this is a Java constant variable: the
     * concatenation is folded into one string at compile time and copied into each class that
     * reads it, so any edit needs those classes recompiled. JSON parsers treat the leading spaces,
     * indentation and newlines as whitespace between tokens. count is the only bare number; tid,
     * mid, status and tag_type are quoted strings that readers must convert themselves. count
     * matches the templates length, tids run 1 to 15, and mids run 1000001 to 1000075 in order,
     * five per template. For example, tid 3 owns mids 1000011 to 1000015, each with tid 3.
     */
    public static final String MAGIC_LIST = "    {\n" +
            "        \"count\":15,\n" +
            "        \"templates\":[\n" +
            "            {\n" +
            "                \"tid\":\"1\",\n" +
            "                \"name\":\"双景\",\n" +
            "                \"status\":\"1\",\n" +
            "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
            "                \"tag_type\":\"1\",\n" +
            "                \"icon_small\":\"http://assets.example/002gQFVijx075K3QgLXW040f01000dSf0k01\",\n" +
            "                \"icon_large\":\"http://assets.example/002gQFVijx075K3QiAuY040f01000dSf0k01\",\n" +
            "                \"mirrors\":[\n" +
            "                    {\n" +
            "                        \"mid\":\"1000001\",\n" +
            "                        \"tid\":\"1\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/001lfND2jx075K3PZiDK040f010000eZ0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000002\",\n" +
            "                        \"tid\":\"1\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/000Mqbwnjx075K3Q0BHa040f010000fU0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000003\",\n" +
            "                        \"tid\":\"1\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/0015Uuy9jx075K3Q1ltR040f010000fb0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000004\",\n" +
            "                        \"tid\":\"1\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/001K6jEIjx075K3Q17H1040f010000dS0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000005\",\n" +
            "                        \"tid\":\"1\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/001LVvaijx075K3Q1joP040f010000ik0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            {\n" +
            "                \"tid\":\"2\",\n" +
            "                \"name\":\"画框\",\n" +
            "                \"status\":\"1\",\n" +
            "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
            "                \"tag_type\":\"1\",\n" +
            "                \"icon_small\":\"http://assets.example/001dOyt3jx075K3Qiox2040f01000eKL0k01\",\n" +
            "                \"icon_large\":\"http://assets.example/001dOyt3jx075K3QiFXG040f01000eKL0k01\",\n" +
            "                \"mirrors\":[\n" +
            "                    {\n" +
            "                        \"mid\":\"1000006\",\n" +
            "                        \"tid\":\"2\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/002Crfcpjx075K3Q09l6040f0100039d0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000007\",\n" +
            "                        \"tid\":\"2\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/0026gInejx075K3Q1JFS040f010003b80k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000008\",\n" +
            "                        \"tid\":\"2\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/002niybWjx075K3Q1RdC040f010003ac0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000009\",\n" +
            "                        \"tid\":\"2\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/001ZrRKNjx075K3Q1XsI040f010003d50k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000010\",\n" +
            "                        \"tid\":\"2\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/000M8kA5jx075K3Q22Fi040f010003aI0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            {\n" +
            "                \"tid\":\"3\",\n" +
            "                \"name\":\"热浪\",\n" +
            "                \"status\":\"1\",\n" +
            "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
            "                \"tag_type\":\"1\",\n" +
            "                \"icon_small\":\"http://assets.example/003af571jx075K3QiwkU040f01000ipV0k01\",\n" +
            "                \"icon_large\":\"http://assets.example/003af571jx075K3QiQ6I040f01000ipV0k01\",\n" +
            "                \"mirrors\":[\n" +
            "                    {\n" +
            "                        \"mid\":\"1000011\",\n" +
            "                        \"tid\":\"3\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/0028NLUYjx075K3Q1Cof040f010000kn0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000012\",\n" +
            "                        \"tid\":\"3\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/001wp0Qkjx075K3Q2cyb040f010000kM0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000013\",\n" +
            "                        \"tid\":\"3\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/002rXZJZjx075K3Q27lB040f010000kQ0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000014\",\n" +
            "                        \"tid\":\"3\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/0043CMJEjx075K3Q2XTG040f010000km0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000015\",\n" +
            "                        \"tid\":\"3\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/000FD140jx075K3Q4utO040f010000jW0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            {\n" +
            "                \"tid\":\"4\",\n" +
            "                \"name\":\"天际\",\n" +
            "                \"status\":\"1\",\n" +
            "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
            "                \"tag_type\":\"1\",\n" +
            "                \"icon_small\":\"http://assets.example/000tddlnjx075K3Qj1yn040f01000iHo0k01\",\n" +
            "                \"icon_large\":\"http://assets.example/000tddlnjx075K3Qj49F040f01000iHo0k01\",\n" +
            "                \"mirrors\":[\n" +
            "                    {\n" +
            "                        \"mid\":\"1000016\",\n" +
            "                        \"tid\":\"4\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/004xXD6Pjx075K3Q2REz040f010000f20k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000017\",\n" +
            "                        \"tid\":\"4\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/003BRsBKjx075K3Q2ZYH040f010000eL0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000018\",\n" +
            "                        \"tid\":\"4\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/003wCfx9jx075K3Q4Maz040f010000dV0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000019\",\n" +
            "                        \"tid\":\"4\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/001hxy1Sjx075K3Q4S9x040f010000fj0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000020\",\n" +
            "                        \"tid\":\"4\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/003fez7zjx075K3Q4KBN040f010000e60k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            {\n" +
            "                \"tid\":\"5\",\n" +
            "                \"name\":\"木屐\",\n" +
            "                \"status\":\"1\",\n" +
            "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
            "                \"tag_type\":\"1\",\n" +
            "                \"icon_small\":\"http://assets.example/00166RWZjx075K3QiVji040f01000cCZ0k01\",\n" +
            "                \"icon_large\":\"http://assets.example/00166RWZjx075K3QjwfB040f01000cCZ0k01\",\n" +
            "                \"mirrors\":[\n" +
            "                    {\n" +
            "                        \"mid\":\"1000021\",\n" +
            "                        \"tid\":\"5\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/003JI4VZjx075K3Q54nC040f010000fz0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000022\",\n" +
            "                        \"tid\":\"5\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/004AtTrwjx075K3Q4UuI040f010000fY0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000023\",\n" +
            "                        \"tid\":\"5\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/004bEPHrjx075K3Q3xNu040f010000gx0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000024\",\n" +
            "                        \"tid\":\"5\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/000tbOIvjx075K3Q54nC040f010000iW0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000025\",\n" +
            "                        \"tid\":\"5\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/004m7KV0jx075K3Q52OQ040f010000iw0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            {\n" +
            "                \"tid\":\"6\",\n" +
            "                \"name\":\"三色\",\n" +
            "                \"status\":\"1\",\n" +
            "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
            "                \"tag_type\":\"1\",\n" +
            "                \"icon_small\":\"http://assets.example/003yjKtFjx075K3QjD0Y040f01000eVv0k01\",\n" +
            "                \"icon_large\":\"http://assets.example/003yjKtFjx075K3QjqgD040f01000eVv0k01\",\n" +
            "                \"mirrors\":[\n" +
            "                    {\n" +
            "                        \"mid\":\"1000026\",\n" +
            "                        \"tid\":\"6\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/003Srqj8jx075K3Q5wZO040f010000gs0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000027\",\n" +
            "                        \"tid\":\"6\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/001uQKR4jx075K3Q5mAE040f010000gD0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000028\",\n" +
            "                        \"tid\":\"6\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/002nCNyqjx075K3Q5GCz040f010000kQ0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000029\",\n" +
            "                        \"tid\":\"6\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/004CQFw6jx075K3Q5mAE040f010000jy0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000030\",\n" +
            "                        \"tid\":\"6\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/001sH2drjx075K3Q5SQD040f010000gH0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            {\n" +
            "                \"tid\":\"7\",\n" +
            "                \"name\":\"焦点\",\n" +
            "                \"status\":\"1\",\n" +
            "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
            "                \"tag_type\":\"1\",\n" +
            "                \"icon_small\":\"http://assets.example/003PizdDjx075K3QjLBd040f01000fbv0k01\",\n" +
            "                \"icon_large\":\"http://assets.example/003PizdDjx075K3Qjpuf040f01000fbv0k01\",\n" +
            "                \"mirrors\":[\n" +
            "                    {\n" +
            "                        \"mid\":\"1000031\",\n" +
            "                        \"tid\":\"7\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/0002QFdrjx075K3Q5UVG040f010000qB0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000032\",\n" +
            "                        \"tid\":\"7\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/004kGzNQjx075K3Q6ThB040f010000sC0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000033\",\n" +
            "                        \"tid\":\"7\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/001hXfpOjx075K3Q7djy040f010000pb0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000034\",\n" +
            "                        \"tid\":\"7\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/001SX6i2jx075K3Q6Zgz040f010000sY0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000035\",\n" +
            "                        \"tid\":\"7\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/003PUow0jx075K3Q8glO040f010000pv0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            {\n" +
            "                \"tid\":\"8\",\n" +
            "                \"name\":\"四格\",\n" +
            "                \"status\":\"1\",\n" +
            "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
            "                \"tag_type\":\"1\",\n" +
            "                \"icon_small\":\"http://assets.example/004DINFLjx075K3QjRQj040f01000nc20k01\",\n" +
            "                \"icon_large\":\"http://assets.example/004DINFLjx075K3QjKOP040f01000nc20k01\",\n" +
            "                \"mirrors\":[\n" +
            "                    {\n" +
            "                        \"mid\":\"1000036\",\n" +
            "                        \"tid\":\"8\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/000LefyYjx075K3Q8vHq040f010000gY0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000037\",\n" +
            "                        \"tid\":\"8\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/001wF9Wrjx075K3Q8MeP040f010000gE0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000038\",\n" +
            "                        \"tid\":\"8\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/004hPYCOjx075K3Q9P0X040f010000fv0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000039\",\n" +
            "                        \"tid\":\"8\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/001ohs5Pjx075K3Q9ArJ040f010000kf0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000040\",\n" +
            "                        \"tid\":\"8\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/002jQdUajx075K3Qa3Ab040f010000kp0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            {\n" +
            "                \"tid\":\"9\",\n" +
            "                \"name\":\"印象\",\n" +
            "                \"status\":\"1\",\n" +
            "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
            "                \"tag_type\":\"1\",\n" +
            "                \"icon_small\":\"http://assets.example/003J2fZpjx075K3QjKyI040f01000fSm0k01\",\n" +
            "                \"icon_large\":\"http://assets.example/003J2fZpjx075K3Qk9Nd040f01000fSm0k01\",\n" +
            "                \"mirrors\":[\n" +
            "                    {\n" +
            "                        \"mid\":\"1000041\",\n" +
            "                        \"tid\":\"9\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/004thHl7jx075K3Qb0nm040f0100044H0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000042\",\n" +
            "                        \"tid\":\"9\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/003bgIS5jx075K3Qb5zW040f0100041x0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000043\",\n" +
            "                        \"tid\":\"9\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/002TMAERjx075K3Q9FUr040f010004480k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000044\",\n" +
            "                        \"tid\":\"9\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/0002cSXQjx075K3Q9Nsb040f0100041X0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000045\",\n" +
            "                        \"tid\":\"9\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/001IZsajjx075K3QbkVy040f0100041w0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            {\n" +
            "                \"tid\":\"10\",\n" +
            "                \"name\":\"双骄\",\n" +
            "                \"status\":\"1\",\n" +
            "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
            "                \"tag_type\":\"1\",\n" +
            "                \"icon_small\":\"http://assets.example/002cF6LCjx075K3QiLqn040f01000k6B0k01\",\n" +
            "                \"icon_large\":\"http://assets.example/002cF6LCjx075K3Qk1Zl040f01000k6B0k01\",\n" +
            "                \"mirrors\":[\n" +
            "                    {\n" +
            "                        \"mid\":\"1000046\",\n" +
            "                        \"tid\":\"10\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/002L09jfjx075K3Q9YDJ040f010000gC0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000047\",\n" +
            "                        \"tid\":\"10\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/002H8dzSjx075K3QbfIY040f010000fp0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000048\",\n" +
            "                        \"tid\":\"10\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/004pUbVsjx075K3Qab7W040f010000g30k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000049\",\n" +
            "                        \"tid\":\"10\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/003zifVTjx075K3QbKGk040f010000fW0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000050\",\n" +
            "                        \"tid\":\"10\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/0037Zwxpjx075K3QbsZx040f010000gC0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            {\n" +
            "                \"tid\":\"11\",\n" +
            "                \"name\":\"回忆\",\n" +
            "                \"status\":\"1\",\n" +
            "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
            "                \"tag_type\":\"1\",\n" +
            "                \"icon_small\":\"http://assets.example/000q8oAjjx075K3QkvUb040f01000klH0k01\",\n" +
            "                \"icon_large\":\"http://assets.example/000q8oAjjx075K3QkcEE040f01000klH0k01\",\n" +
            "                \"mirrors\":[\n" +
            "                    {\n" +
            "                        \"mid\":\"1000051\",\n" +
            "                        \"tid\":\"11\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/004wb1y8jx075K3QanSg040f010001QN0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000052\",\n" +
            "                        \"tid\":\"11\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/000p6ToJjx075K3Qc0i3040f010001R80k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000053\",\n" +
            "                        \"tid\":\"11\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/001juMdbjx075K3QbzKT040f010001Qu0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000054\",\n" +
            "                        \"tid\":\"11\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/00110Q7Ejx075K3QaGRG040f010001Q10k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000055\",\n" +
            "                        \"tid\":\"11\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/000foIgTjx075K3QbRXV040f010001Sb0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            {\n" +
            "                \"tid\":\"12\",\n" +
            "                \"name\":\"栅格\",\n" +
            "                \"status\":\"1\",\n" +
            "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
            "                \"tag_type\":\"1\",\n" +
            "                \"icon_small\":\"http://assets.example/002F8Xicjx075K3QknA3040f01000lur0k01\",\n" +
            "                \"icon_large\":\"http://assets.example/002F8Xicjx075K3QkFwX040f01000lur0k01\",\n" +
            "                \"mirrors\":[\n" +
            "                    {\n" +
            "                        \"mid\":\"1000056\",\n" +
            "                        \"tid\":\"12\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/000sGrMsjx075K3QcrRJ040f010000hM0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000057\",\n" +
            "                        \"tid\":\"12\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/002PUQUrjx075K3QcAYg040f010000lx0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000058\",\n" +
            "                        \"tid\":\"12\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/000bGYwkjx075K3QcJ2f040f010000i40k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000059\",\n" +
            "                        \"tid\":\"12\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/003j9yjtjx075K3QcuZi040f010000ig0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000060\",\n" +
            "                        \"tid\":\"12\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/0031fzTPjx075K3QcsE7040f010000hp0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            {\n" +
            "                \"tid\":\"13\",\n" +
            "                \"name\":\"风车\",\n" +
            "                \"status\":\"1\",\n" +
            "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
            "                \"tag_type\":\"1\",\n" +
            "                \"icon_small\":\"http://assets.example/003HJ6Pdjx075K3QkRL2040f01000hZ30k01\",\n" +
            "                \"icon_large\":\"http://assets.example/003HJ6Pdjx075K3QjqwL040f01000hZ30k01\",\n" +
            "                \"mirrors\":[\n" +
            "                    {\n" +
            "                        \"mid\":\"1000061\",\n" +
            "                        \"tid\":\"13\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/002yzFySjx075K3QdMK3040f010000uc0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000062\",\n" +
            "                        \"tid\":\"13\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/0037wRhejx075K3Qem7C040f010000uB0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000063\",\n" +
            "                        \"tid\":\"13\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/004vbnAAjx075K3QeuHS040f010000us0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000064\",\n" +
            "                        \"tid\":\"13\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/0014PGTSjx075K3Qff0Q040f010000zB0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000065\",\n" +
            "                        \"tid\":\"13\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/001eAW6Qjx075K3Qfjr1040f010000Ap0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            {\n" +
            "                \"tid\":\"14\",\n" +
            "                \"name\":\"风铃\",\n" +
            "                \"status\":\"1\",\n" +
            "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
            "                \"tag_type\":\"1\",\n" +
            "                \"icon_small\":\"http://assets.example/002O5GU2jx075K3QkHS7040f01000faR0k01\",\n" +
            "                \"icon_large\":\"http://assets.example/002O5GU2jx075K3QkGzu040f01000faR0k01\",\n" +
            "                \"mirrors\":[\n" +
            "                    {\n" +
            "                        \"mid\":\"1000066\",\n" +
            "                        \"tid\":\"14\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/000N3Vhtjx075K3Qe9Tx040f010000iL0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000067\",\n" +
            "                        \"tid\":\"14\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/004ykd84jx075K3QfJbN040f010000hF0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000068\",\n" +
            "                        \"tid\":\"14\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/0029IlGVjx075K3Qej03040f010000iO0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000069\",\n" +
            "                        \"tid\":\"14\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/000ARTyPjx075K3QgNMQ040f010000i00k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000070\",\n" +
            "                        \"tid\":\"14\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/003vOOr5jx075K3QgAg7040f010000l20k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            {\n" +
            "                \"tid\":\"15\",\n" +
            "                \"name\":\"热恋\",\n" +
            "                \"status\":\"1\",\n" +
            "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
            "                \"tag_type\":\"1\",\n" +
            "                \"icon_small\":\"http://assets.example/004hxGWdjx075K3QldlK040f01000l4h0k01\",\n" +
            "                \"icon_large\":\"http://assets.example/004hxGWdjx075K3QkYMw040f01000l4h0k01\",\n" +
            "                \"mirrors\":[\n" +
            "                    {\n" +
            "                        \"mid\":\"1000071\",\n" +
            "                        \"tid\":\"15\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/002UW7Vmjx075K3Qi3cs040f010002QW0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000072\",\n" +
            "                        \"tid\":\"15\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/000qjDXUjx075K3QhMyb040f010002Ro0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000073\",\n" +
            "                        \"tid\":\"15\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/003IQwYyjx075K3QidBC040f010002RA0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000074\",\n" +
            "                        \"tid\":\"15\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/003iNPYdjx075K3Qijks040f010002RX0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"mid\":\"1000075\",\n" +
            "                        \"tid\":\"15\",\n" +
            "                        \"status\":\"1\",\n" +
            "                        \"zip_url\":\"http://assets.example/0020cP7Ejx075K3QikD5040f010002RM0k01\",\n" +
            "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            }\n" +
            "        ]\n" +
            "    }";
}
