/*
 * Maps coordinates or names to city keys using the text index in the asset
 * location_forIPhoneAndWP.idx. The file is parsed into two CityIndex objects: one from the lines
 * before the "<国际.国外" marker and one from the lines after it. Each is built on first use and held
 * in a SoftReference, so the garbage collector may drop it and a later call rebuilds it.
 * findNearestCity asks both indexes and keeps the closer answer, while findCityByName asks the
 * later-part index first. splitByChar is the field splitter used by the parser.
 */
package com.sina.weibocamera.common.util;

import android.content.res.Resources;
import android.text.TextUtils;

import com.sina.weibocamera.common.base.BaseApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

public final class CityLookup {

    /**
     * Index of the lines before the marker, built with isCache true; the next field holds the
     * index of the lines after it.
     */
    private static SoftReference<CityIndex> cachedCityIndex;
    private static SoftReference<CityIndex> foreignCityIndex;

    /**
     * 构造时加载索引到内存。
     *
     */
    private static class CityIndex {
        /**
         * The group lists are filled in step, so entries at the same position describe the same
         * group. The maps go from key to city record, from Chinese name to key, and from
         * coordinate pair to key.
         */
        private ArrayList<String> groupNames;
        private ArrayList<String> groupCodes;
        private ArrayList<String> groupExtras;
        private LinkedHashMap<String, String[]> groupCities;
        private HashMap<String, String> cityKeyByName;
        private HashMap<String, String[]> cityInfoByKey;
        /**
         * Array keys hash by identity, so lookups work only with an array taken from this map, as
         * findNearest does.
         */
        private HashMap<double[], String> cityByCoordinate;

        private CityIndex(Resources res, boolean isCache) {
            loadCityIndex(res, isCache);
        }

        /**
         * 按照经纬度查找最近城市
         *
         * @param latitude     纬度
         * @param longitude    经度
         */
        public synchronized String[] findNearest(double latitude, double longitude) {
            // Linear scan over every coordinate pair, using plain Euclidean distance in degrees. A
            // candidate replaces the current nearest only when strictly closer, so on a tie the
            // one met first stays. For an empty map, nearest stays null, the key is null and the
            // distance string is Double.MAX_VALUE, which loses any comparison in findNearestCity.
            double[] nearest = null;
            double distance = Double.MAX_VALUE;
            for (double[] cityCoord : cityByCoordinate.keySet()) {
                if (nearest != null) {
                    double nearLatDelta = Math.abs(nearest[0] - latitude);
                    double nearLonDelta = Math.abs(nearest[1] - longitude);
                    distance = Math.pow(Math.pow(nearLatDelta, 2) + Math.pow(nearLonDelta, 2), 0.5);
                    double curLatDelta = Math.abs(cityCoord[0] - latitude);
                    double curLonDelta = Math.abs(cityCoord[1] - longitude);
                    if (distance > Math.pow(Math.pow(curLatDelta, 2) + Math.pow(curLonDelta, 2), 0.5)) {
                        nearest = cityCoord;
                    }
                } else {
                    nearest = cityCoord;
                }
            }

            if (nearest != null) {
                // Recomputed here because the loop computes distance only for the previous nearest
                // before each comparison. It is stale after a replacement on the last entry, and
                // never set when the map holds one entry.
                distance = Math.pow(Math.pow(nearest[0] - latitude, 2) + Math.pow(nearest[1] - longitude, 2), 0.5);
            }
            return new String[]{cityByCoordinate.get(nearest), distance + ""};
        }

        /**
         * 按照中文名查找
         *
         * @param   cityName   中文城市名
         */
        public synchronized String getCityName(String cityName) {
            // Looks the argument up as a key of cityInfoByKey and returns field 0 of that record,
            // which loadCityIndex fills with the Chinese name. Unknown keys give null.
            if (!cityInfoByKey.containsKey(cityName)) return null;

            String[] info = cityInfoByKey.get(cityName);
            // return the chinese city name
            return info[0];
        }

        private void loadCityIndex(Resources res, boolean isCache) {
            InputStream raw = null;
            InputStreamReader stream = null;
            BufferedReader reader = null;
            try {
                groupNames = new ArrayList<String>();
                groupCodes = new ArrayList<String>();
                groupExtras = new ArrayList<String>();
                groupCities = new LinkedHashMap<String, String[]>();
                // A capacity of 2000 presizes the maps so they rehash less while loading.
                cityKeyByName = new HashMap<String, String>(2000);
                cityInfoByKey = new HashMap<String, String[]>(2000);
                cityByCoordinate = new HashMap<double[], String>(2000);

                raw = res.getAssets().open("location_forIPhoneAndWP.idx");
                stream = new InputStreamReader(raw);
                reader = new BufferedReader(stream);
                ArrayList<String> groups = new ArrayList<String>();
                String line = reader.readLine();

                String groupCode = "";
                String groupName = "";
                String groupStFlag = "";
                String groupEnFlag = "";
                boolean isForeign = false;
                String[] flagArray;
                while (line != null) {
                    // 国内索引读到 国际.国外 为止，国外索引从 国际.国外 之后开始
                    if (isCache && line.contains("<国际.国外")) {
                        break;
                    } else if (!isCache) {
                        if (line.contains("<国际.国外")) {
                            isForeign = true;
                            line = reader.readLine();
                            continue;
                        }
                        if (!isForeign) {
                            line = reader.readLine();
                            continue;
                        }
                    }

                    // A line opening a tag is a group header. Its brackets are stripped and its
                    // '#' fields become groupCode, groupName and groupStFlag, lower-cased, plus an
                    // optional groupEnFlag. A header with fewer than three fields throws
                    // ArrayIndexOutOfBoundsException, which the IOException handler does not
                    // catch.
                    if (line.contains("<") && !line.contains("</")) {
                        line = line.substring(1, line.length() - 1);
                        flagArray = splitByChar(line, '#');
                        groupCode = flagArray[0].toLowerCase(Locale.getDefault());
                        groupName = flagArray[1].toLowerCase(Locale.getDefault());
                        groupStFlag = flagArray[2].toLowerCase(Locale.getDefault());
                        groupEnFlag = "";
                        if (flagArray.length > 3) {
                            groupEnFlag = flagArray[3];
                        }
                    } else if (!line.contains("<")) {
                        // A city line: comma field 0 is the key and field 1 holds '#'-separated
                        // names. Field 2 is stored as the record's last element, while fields 3
                        // and 4 are parsed as latitude and longitude.
                        flagArray = splitByChar(line, ',');
                        String key = flagArray[0];
                        String[] resultArray = splitByChar(flagArray[1], '#');
                        String chinaCityName;
                        if (!isCache) {
                            // In the later part, the Chinese name is the piece after the first '.'
                            // of the first name field, so "x.y" gives "y"; with no '.' the name is
                            // empty.
                            if (resultArray[0].contains(".")) {
                                chinaCityName = splitByChar(resultArray[0], '.')[1];
                            } else {
                                chinaCityName = "";
                            }
                        } else {
                            chinaCityName = resultArray[0];
                        }

                        String cityName = resultArray[1].toLowerCase(Locale.getDefault());
                        String cityStFlag = resultArray[2].toLowerCase(Locale.getDefault());
                        String cityEnFlag = "";
                        String latitude = flagArray[2];
                        if (resultArray.length > 3) {
                            cityEnFlag = resultArray[3];
                        }
                        String[] belonging = new String[]{chinaCityName, cityName, cityStFlag, cityEnFlag, latitude};
                        cityInfoByKey.put(key, belonging);

                        // A bad or missing coordinate only leaves the city out of nearest-city
                        // search; its record and name entry are still stored.
                        try {
                            double lat = Double.parseDouble(flagArray[3]);
                            double lon = Double.parseDouble(flagArray[4]);
                            cityByCoordinate.put(new double[]{lat,lon}, key);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A later city with the same Chinese name overwrites the earlier mapping.
                        cityKeyByName.put(chinaCityName, key);
                        groups.add(key);
                    } else if (line.contains("</国际.国外")) {
                    } else {
                        // Any other closing tag ends a group. The keys collected since the last
                        // header are stored under groupCode, and the header's name and flags are
                        // appended to the lists. An empty group records nothing, and the collected
                        // keys are cleared either way.
                        String[] groupArray = new String[groups.size()];
                        groups.toArray(groupArray);
                        if (groupArray.length != 0) {
                            groupCities.put(groupCode, groupArray);
                            groupNames.add(groupName);
                            groupCodes.add(groupStFlag);
                            groupExtras.add(groupEnFlag);
                        }
                        groups.clear();
                    }
                    line = reader.readLine();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each of the three closes is attempted on its own, so one failure does not skip
                // the rest.
                if (raw != null) {
                    try {
                        raw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // CityIndex构造函数是实例化耗时操作的执行函数，不建议去主动执行
    private static CityIndex getCityIndex(Resources res, boolean isCache) {
        // Each part keeps its own reference, so the collector may clear one while the other
        // survives; only the cleared one is parsed again.
        if (isCache) {
            if (cachedCityIndex == null
                    || cachedCityIndex.get() == null) {
                CityIndex index = new CityIndex(res, true);
                cachedCityIndex = new SoftReference<CityIndex>(index);
            }

            return cachedCityIndex.get();
        } else {
            if (foreignCityIndex == null
                    || foreignCityIndex.get() == null) {
                CityIndex index = new CityIndex(res, false);
                foreignCityIndex = new SoftReference<CityIndex>(index);
            }

            return foreignCityIndex.get();
        }
    }

    /**
     * 按照经纬度查找最近城市
     *
     * @param   latitude     纬度
     * @param   longitude    经度
     */
    public static synchronized String findNearestCity(double latitude, double longitude) {
        // A negative latitude or longitude, or the value Double.MIN_VALUE, returns null before any
        // index is loaded.
        if (latitude < 0 || longitude < 0
                || latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE) {
            return null;
        }

        String nearestKey;
        Resources res = BaseApplication.instance.getResources();

        // Both indexes are searched. The later-part result is taken only when strictly closer, so
        // a tie goes to the index built from the lines before the marker.
        String[] inCityResult = getCityIndex(res, true).findNearest(latitude, longitude);
        String[] exCityResult = getCityIndex(res, false).findNearest(latitude, longitude);
        double inCacheDistance = Double.parseDouble(inCityResult[1]);
        double exCacheDistance = Double.parseDouble(exCityResult[1]);
        if (exCacheDistance < inCacheDistance) {
            nearestKey = exCityResult[0];
        } else {
            nearestKey = inCityResult[0];
        }

        return nearestKey;
    }

    /**
     * 按照中文名查找
     *
     * @param   cityName   中文城市名
     */
    public static synchronized String findCityByName(Resources res, String cityName, String countryCode) {
        // Null resources or an empty name return null without loading an index.
        if (res == null || TextUtils.isEmpty(cityName)) {
            return null;
        }

        // 先在国外索引里面查
        String cityKey = getCityIndex(res, false).getCityName(cityName);
        if (cityKey == null) {
            // 再在国内索引里面查
            cityKey = getCityIndex(res, true).getCityName(cityName);
        }

        return cityKey;
    }

    /**
     * Splits on a single character with no regex. Empty pieces inside and at the front are kept,
     * but a trailing empty piece is dropped: "a##b" gives [a, "", b], "#a" gives ["", a] and "a#"
     * gives [a]. Null or empty input gives an empty array, and a string without the separator
     * comes back as one element.
     */
    public static String[] splitByChar(String source, char separator) {
        int length;
        if (source == null) {
            length = 0;
            return new String[length];
        }

        if (source.length() == 0) {
            length = 0;
            return new String[length];
        }

        ArrayList<String> temp = new ArrayList<String>();
        int start = 0;
        int size = 0;
        int index = source.indexOf(separator);
        if (index == -1) {
            String[] split = new String[1];
            split[0] = source;
            return split;
        }

        while (index < source.length() && index != -1) {
            temp.add(source.substring(start, index));
            index++;
            start = index;
            index = source.indexOf(separator, start);
            size++;
        }

        String last = source.substring(start);
        if (last.length() != 0) {
            temp.add(last);
            size++;
        }

        String[] result = new String[size];
        temp.toArray(result);
        return result;
    }

}
