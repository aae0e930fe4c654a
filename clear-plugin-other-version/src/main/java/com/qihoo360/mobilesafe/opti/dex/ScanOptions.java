/*
 * Loads cleanup rules once, at construction, from an asset stream passed through
 * ConfigUtil.decrypt, and answers lookups against them keyed by a lowercased name. Each rule line
 * is split on ';' and its first field picks the kind: regex and prefix path rules, fixed-path
 * templates, root, nested and related path templates, entries forwarded to CacheRuleRegistry, and
 * key/value path entries. The matching methods copy the stored CleanItem templates, fill in the
 * concrete relative path and package name, and return null when nothing applies. findPathByRule
 * searches the public paths list, which callers must assign first; matchRootItems also returns
 * null while it is unset.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class ScanOptions {

    private static final String TAG = ScanOptions.class.getSimpleName();

    private final Context context;

    public List<String> paths;//用于规则匹配的路径

    /** 清理正则规则 */
    private Map<String, List<String>> regexRules;

    /** 清理前缀匹配规则 */
    private Map<String, List<String>> prefixRules;

    /** 自动清理规则, 直接按固定路径清理 */
    private Map<String, List<CleanItem>> formatRules;

    /** 自动清理规则, 从根路径按照规则查找 */
    private Map<String, List<CleanItem>> rootRules;

    /** 自动清理规则, 从包目录按照规则查找 */
    private Map<String, List<CleanItem>> nestedRules;

    /** 自动清理规则, 相关的文件夹 */
    private Map<String, List<CleanItem>> relatedRules;

    /**
     * Kind-9 entries per key; addRuleEntries replaces the whole list for a key, so a later kind-9
     * line with the same key discards the earlier one's entries.
     */
    private final Map<String, List<RuleEntry2>> entriesByKey = new HashMap();

    public ScanOptions(Context context) {
        this.context = context;
        loadRules();
    }

    /**
     * Any null step (missing asset, null decrypted stream, no lines) silently leaves the affected
     * maps null, and every lookup method treats a null map as having no rules. buildEntries runs
     * after all lines are read whenever the decrypted stream is non-null, even if no lines came
     * back, so the registry has received every kind 7, 8 and 9 addition before it builds.
     */
    private void loadRules() {
        InputStream in = FileUtils2.openAsset(this.context, "o_c_adp.dat");
        if (in != null) {
            in = ConfigUtil.decrypt(in, ConfigUtil.getKey(this.context));
            if (in != null) {
                List<String> lines = FileUtils2.readLines(new InputStreamReader(in));
                if (lines != null) {
                    for (String line : lines) {
                        if (!TextUtils.isEmpty(line)) {
                            // Fields are positional: fields[0] is the rule kind, fields[1] the
                            // lookup key, and the meaning of the rest depends on the kind; empty
                            // lines and lines with fewer than two fields are skipped.
                            String[] fields = line.split(";");
                            if (fields != null && fields.length >= 2) {
                                //类型为0的规则跳过
                                if (!fields[0].equals("0")) {
                                    // The lookup methods do not lowercase their key argument, so a
                                    // caller's key must already be lowercase to find these rules.
                                    String key2 = fields[1].toLowerCase();
                                    if (fields[0].equals("1")) {
                                        //获取正则规则
                                        if (this.regexRules == null) {
                                            this.regexRules = new HashMap();
                                        }
                                        // Several lines may share a key; each appends to that
                                        // key's list in file order, which is the order
                                        // findPathByRule tries them.
                                        List<String> values = this.regexRules.get(key2);
                                        if (values == null) {
                                            values = new ArrayList(1);
                                        }
                                        values.add(fields[2]);
                                        this.regexRules.put(key2, values);
                                    } else if (fields[0].equals("6")) {
                                        //获取自定义匹配规则
                                        if (this.prefixRules == null) {
                                            this.prefixRules = new HashMap();
                                        }
                                        List<String> values = this.prefixRules.get(key2);
                                        if (values == null) {
                                            values = new ArrayList(1);
                                        }
                                        String ccrule = fields[2];
                                        // A leading '<' is dropped so the stored value is a plain
                                        // prefix for startsWith in findPathByRule; '<cache' is
                                        // stored as 'cache'.
                                        if (ccrule.startsWith("<")) {
                                            ccrule = ccrule.substring(1);
                                        }
                                        values.add(ccrule);
                                        this.prefixRules.put(key2, values);
                                    } else if (fields[0].equals("2")) {
                                        //固定路径类型规则
                                        if (this.formatRules == null) {
                                            this.formatRules = new HashMap();
                                        }
                                        // Fixed-path rules need at least seven fields, and shorter
                                        // lines are dropped. relativePath is built from the
                                        // original-case fields[1] while the map key is its
                                        // lowercase form, and it keeps any format specifier for
                                        // formatRulePaths. For example
                                        // '2;App;cache/%s;Cache;7;x;e' gives relativePath
                                        // 'App/cache/%s' with '/' as separator, label 'Cache',
                                        // minAge 7, level 0 from the unparsable 'x' and then 1
                                        // after normalizeLevel, and extra 'e'.
                                        if (fields.length >= 7) {
                                            CleanItem item = new CleanItem();
                                            item.relativePath = new StringBuilder(String.valueOf(fields[1])).append(File.separator).append(fields[2]).toString();
                                            item.label = fields[3];
                                            item.minAge = parseIntOr(fields[4], 0);
                                            item.level = parseIntOr(fields[5], 0);
                                            item.normalizeLevel();
                                            item.extra = fields[6];

                                            // An extra trailing field sets mode, with an
                                            // unparsable one giving 1; without it mode stays at
                                            // its field default 0. The other template kinds below
                                            // handle their optional last field the same way.
                                            if (fields.length > 7) {
                                                item.mode = parseIntOr(fields[7], 1);
                                            }
                                            List<CleanItem> cleanItems = this.formatRules.get(key2);
                                            if (cleanItems == null) {
                                                cleanItems = new ArrayList(1);
                                            }
                                            cleanItems.add(item);
                                            this.formatRules.put(key2, cleanItems);
                                        }
                                    } else if (fields[0].equals("3")) {
                                        //根路径规则
                                        if (this.rootRules == null) {
                                            this.rootRules = new HashMap();
                                        }
                                        // Root rules need nine fields; pattern from fields[2] is
                                        // what matchRootItems expands under each root and must
                                        // contain '[' for findMatchingSegment. resultType starts
                                        // at 321 and matchRootItems may replace it with 33.
                                        if (fields.length >= 9) {
                                            CleanItem item2 = new CleanItem();
                                            item2.relativePath = fields[1];
                                            item2.pattern = fields[2];
                                            item2.pkgName = fields[3];
                                            item2.label = fields[4];
                                            item2.resultType = 321;
                                            item2.minAge = parseIntOr(fields[6], 0);
                                            item2.level = parseIntOr(fields[7], 0);
                                            item2.normalizeLevel();
                                            item2.extra = fields[8];

                                            if (fields.length > 9) {
                                                item2.mode = parseIntOr(fields[9], 1);
                                            }
                                            List<CleanItem> cleanItems2 = this.rootRules.get(key2);
                                            if (cleanItems2 == null) {
                                                cleanItems2 = new ArrayList(1);
                                            }
                                            cleanItems2.add(item2);
                                            this.rootRules.put(key2, cleanItems2);
                                        }
                                    } else if (fields[0].equals("4")) {
                                        //目录规则
                                        if (this.nestedRules == null) {
                                            this.nestedRules = new HashMap();
                                        }
                                        // Nested and related rules (kinds 4 and 5) share this
                                        // layout: fields[2] is the pattern relative to the package
                                        // folder and fields[1] serves only as the map key.
                                        if (fields.length >= 7) {
                                            CleanItem item3 = new CleanItem();
                                            item3.relativePath = fields[2];
                                            item3.label = fields[3];
                                            item3.resultType = 321;
                                            item3.minAge = parseIntOr(fields[4], 0);
                                            item3.level = parseIntOr(fields[5], 0);
                                            item3.normalizeLevel();
                                            item3.extra = fields[6];

                                            if (fields.length > 7) {
                                                item3.mode = parseIntOr(fields[7], 1);
                                            }
                                            List<CleanItem> cleanItems3 = this.nestedRules.get(key2);
                                            if (cleanItems3 == null) {
                                                cleanItems3 = new ArrayList(1);
                                            }
                                            cleanItems3.add(item3);
                                            this.nestedRules.put(key2, cleanItems3);
                                        }
                                    } else if (fields[0].equals("5")) {
                                        //其它类型规则
                                        if (this.relatedRules == null) {
                                            this.relatedRules = new HashMap();
                                        }
                                        if (fields.length >= 7) {
                                            CleanItem item4 = new CleanItem();
                                            item4.relativePath = fields[2];
                                            item4.label = fields[3];
                                            item4.resultType = 321;
                                            item4.minAge = parseIntOr(fields[4], 0);
                                            item4.level = parseIntOr(fields[5], 0);
                                            item4.normalizeLevel();
                                            item4.extra = fields[6];

                                            if (fields.length > 7) {
                                                item4.mode = parseIntOr(fields[7], 1);
                                            }
                                            List<CleanItem> cleanItems4 = this.relatedRules.get(key2);
                                            if (cleanItems4 == null) {
                                                cleanItems4 = new ArrayList(1);
                                            }
                                            cleanItems4.add(item4);
                                            this.relatedRules.put(key2, cleanItems4);
                                        }
                                    } else if (fields[0].equals("7")) {
                                        // Kinds 7 and 8 store nothing locally; only the lowercased
                                        // key is handed to CacheRuleRegistry.
                                        CacheRuleRegistry.getInstance().addKey(key2);
                                    } else if (fields[0].equals("8")) {
                                        CacheRuleRegistry.getInstance().addPath(key2);
                                    } else if (fields[0].equals("9")) {
                                        // fields[2] holds a comma-separated list of name|value
                                        // pairs; see addRuleEntries.
                                        addRuleEntries(key2, fields[2]);
                                    }
                                }
                            }
                        }
                    }
                }
                CacheRuleRegistry.getInstance().buildEntries();
            }
        }
    }

    /**
     * Returns defaultValue on any parse failure, null or non-numeric text included; '7' gives 7
     * and 'x' gives the default.
     */
    private int parseIntOr(String s, int defaultValue) {
        try {
            return Integer.valueOf(s);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * Root种类结果集解析
     * */
    public List<CleanItem> matchRootItems(List<String> rootPaths) {
        // For every root rule key and every root path, checks that root/key exists, expands each
        // template's pattern there via ApkInfoUtils.findMatchingPaths and turns each hit into a
        // copy of the template. The package name is the first path segment that begins with the
        // pattern's text before '['; hits with no such segment are dropped. Returns null when
        // either argument list or the rule map is null, or nothing matched.
        List<CleanItem> cleanItems = null;
        if (rootPaths != null && this.paths != null && this.rootRules != null) {
            Set<Map.Entry<String, List<CleanItem>>> entries = this.rootRules.entrySet();
            PackageManager pm = this.context.getPackageManager();

            for (Map.Entry<String, List<CleanItem>> entry : entries) {
                for (String rootPath : rootPaths) {
                    // The root's length, used to cut the root off the matched absolute path.
                    int len = rootPath.length();
                    String pathname = rootPath + File.separator + entry.getKey();
                    if (new File(pathname).exists()) {
                        List<CleanItem> items = entry.getValue();
                        if (items != null) {
                            for (CleanItem item : items) {
                                List<String> paths = ApkInfoUtils.findMatchingPaths(pathname, item.pattern);
                                if (paths != null) {
                                    for (String path : paths) {
                                        String rootName = findMatchingSegment(item.pattern, path);
                                        if (rootName != null) {
                                            CleanItem item2 = item.copy();
                                            // Strips the root and one leading separator: root
                                            // '/sdcard' and hit '/sdcard/a/b' give 'a/b'.
                                            String matchPath = path.substring(len);
                                            if (matchPath.startsWith(File.separator)) {
                                                matchPath = matchPath.substring(1);
                                            }
                                            item2.relativePath = matchPath;
                                            item2.pkgName = rootName;
                                            item2.label = AppLabelResolver.resolveLabel(rootName, pm);
                                            if (item2.matchedPaths == null) {
                                                item2.matchedPaths = new ArrayList(2);
                                            }
                                            item2.matchedPaths.add(rootName);
                                            // 321 when the matched segment names an installed
                                            // package, 33 otherwise.
                                            if (ApkInfoUtils.isInstalled(this.context, rootName)) {
                                                item2.resultType = 321;
                                            } else {
                                                item2.resultType = 33;
                                            }
                                            if (cleanItems == null) {
                                                cleanItems = new ArrayList();
                                            }
                                            cleanItems.add(item2);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return cleanItems;
    }

    /**
     * Takes the pattern text before its first '[' and returns the first path segment starting with
     * it; a pattern without '[' makes substring(0, -1) throw. Pattern 'tmp[0-9]+' and path
     * '/s/tmp12/a' split into '', 's', 'tmp12', 'a' and return 'tmp12'. A pattern starting with
     * '[' gives an empty prefix, which the leading empty segment already matches, so '' is
     * returned.
     */
    private String findMatchingSegment(String pattern, String path) {
        String firstSegment = pattern.substring(0, pattern.indexOf("["));
        String[] segments = path.split(File.separator);
        if (segments != null) {
            for (String segment : segments) {
                if (segment.startsWith(firstSegment)) {
                    return segment;
                }
            }
        }
        return null;
    }

    /**
     * Returns one copy per fixed-path template under key, with packageItem.pkgName substituted
     * into relativePath by String.format; 'App/cache/%s' with pkgName 'pkg' gives 'App/cache/pkg'.
     * Returns null when the key has no templates.
     */
    public List<CleanItem> formatRulePaths(String key, CleanItem packageItem) {
        List<CleanItem> fileItems = null;
        if (this.formatRules != null) {
            List<CleanItem> templates = this.formatRules.get(key);
            if (templates != null) {
                fileItems = new ArrayList(templates.size());
                for (CleanItem template : templates) {
                    CleanItem item = template.copy();
                    item.relativePath = String.format(item.relativePath, packageItem.pkgName);
                    fileItems.add(item);
                }
            }
        }
        return fileItems;
    }

    /**
     * Looks up the rules stored under the argument, used as a key, and returns the first entry of
     * the paths field that fully matches one of its regexes or starts with one of its prefixes.
     * Regex rules are tried before prefix rules, rules in file order and, within each rule, paths
     * in list order. Returns null when the paths field is unset or nothing matches.
     */
    public String findPathByRule(String path) {
        String result = null;
        if (this.paths != null) {
            List<String> regexps;
            if (this.regexRules != null) {
                regexps = this.regexRules.get(path);
                if (regexps != null) {
                    for (String regexp : regexps) {
                        // Compiled on every call; matches() requires the whole path to match, not
                        // just a substring of it.
                        Pattern pattern = Pattern.compile(regexp);
                        for (String path2 : this.paths) {
                            if (pattern.matcher(path2).matches()) {
                                return path2;
                            }
                        }
                    }
                }
            }

            if (this.prefixRules != null) {
                regexps = this.prefixRules.get(path);
                if (regexps != null) {
                    for (String regexp : regexps) {
                        for (String path3 : this.paths) {
                            if (path3.startsWith(regexp)) {
                                return path3;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Resolves each nested rule for key under every install root joined with
     * packageItem.relativePath, and returns copies of the rule whose relativePath is the part
     * after that root and whose pkgName comes from packageItem. The result list is created as soon
     * as any rule yields a non-null path list, so it can be empty rather than null; it is null
     * when an argument is null or the key has no rules.
     */
    public List<CleanItem> collectNestedItems(String key, List<String> installPath, CleanItem packageItem) {
        List<CleanItem> fileItems = null;
        if (this.nestedRules != null && packageItem != null && installPath != null) {
            List<CleanItem> rules = this.nestedRules.get(key);
            if (rules != null) {
                int i;
                for (String item : installPath) {
                    i = item.length();

                    // Root '/s' and package path 'Android/data/pkg' give '/s/Android/data/pkg' as
                    // the base the rule pattern is resolved against.
                    String fullPath = new StringBuilder(String.valueOf(item)).append(File.separator).append(packageItem.relativePath).toString();
                    for (CleanItem rule : rules) {
                        List<String> paths = ApkInfoUtils.findMatchingPaths(fullPath, rule.relativePath);
                        if (paths != null) {
                            if (fileItems == null) {
                                fileItems = new ArrayList(3);
                            }
                            for (String path : paths) {
                                // i is the root length, so '/s/Android/data/pkg/cache' becomes
                                // 'Android/data/pkg/cache' once the separator is stripped.
                                String relativePath = path.substring(i);
                                if (relativePath.startsWith(File.separator)) {
                                    relativePath = relativePath.substring(1);
                                }
                                CleanItem item2 = rule.copy();
                                item2.relativePath = relativePath;
                                item2.pkgName = packageItem.pkgName;
                                fileItems.add(item2);
                            }
                        }
                    }
                }
            }
        }
        return fileItems;
    }

    /**
     * Same flow as collectNestedItems, but patterns are resolved by listMatchingPaths, and the
     * base path and pkgName come from the third parameter.
     */
    public List<CleanItem> collectRelatedItems(String key, List<String> paths, CleanItem unused) {
        List<CleanItem> relatedItems = null;
        if (this.relatedRules != null && unused != null && paths != null) {
            List<CleanItem> relatedRuleItems = this.relatedRules.get(key);
            if (relatedRuleItems != null) {
                for (String p : paths) {
                    int prefixLen = p.length();
                    String fullPathPattern = p + File.separator + unused.relativePath;

                    for (CleanItem rule : relatedRuleItems) {
                        List<String> matchedPaths = listMatchingPaths(fullPathPattern, rule.relativePath);
                        if (matchedPaths != null) {
                            if (relatedItems == null) {
                                relatedItems = new ArrayList(3);
                            }
                            for (String matchedPath : matchedPaths) {
                                String itemRelativePath = matchedPath.substring(prefixLen);
                                itemRelativePath = itemRelativePath.startsWith(File.separator)
                                        ? itemRelativePath.substring(1)
                                        : itemRelativePath;

                                CleanItem item = rule.copy();
                                item.relativePath = itemRelativePath;
                                item.pkgName = unused.pkgName;
                                relatedItems.add(item);
                            }
                        }
                    }
                }
            }
        }
        return relatedItems;
    }

    /**
     * Walks the pattern one separator-delimited segment at a time, keeping a list of current paths
     * that starts as just basePath. A plain segment keeps only children with that exact name that
     * exist, '<x' keeps children whose names start with x, and '>x' those ending with x. Returns
     * null once a plain segment finds nothing, and an empty list when a '<' or '>' step empties it
     * and no plain segment follows. Base '/s/app' and 'cache/<tmp' go to '/s/app/cache' if it
     * exists, then to each child there whose name starts with 'tmp'.
     */
    private static List<String> listMatchingPaths(String basePath, String pattern) {
        List<String> result = null;
        String[] segments = pattern.split(File.separator);
        if (segments != null) {
            result = new ArrayList(1);
            ((List) result).add(basePath);

            for (String segment : segments) {
                if (result == null) {
                    break;
                }

                if (segment.startsWith("<")) {
                    result = filterChildPaths((List) result, segment, true);
                } else if (segment.startsWith(">")) {
                    result = filterChildPaths((List) result, segment, false);
                } else {
                    List<String> nextLevel = null;
                    for (int i = 0; i < ((List) result).size(); ++i) {
                        String currentBase = (String) ((List) result).get(i);
                        File candidate = new File(currentBase + File.separator + segment);
                        if (candidate.exists()) {
                            if (nextLevel == null) {
                                nextLevel = new ArrayList(1);
                            }
                            ((List) nextLevel).add(candidate.getAbsolutePath());
                        }
                    }
                    result = nextLevel;
                }
            }
        }
        return result;
    }

    /**
     * For each base, takes the names TrashDatabase.queryTrashPaths returns and keeps base +
     * separator + name when the name starts with (matchByPrefix) or ends with the segment minus
     * its one-character marker. Always returns a list, empty when nothing matched.
     */
    private static List<String> filterChildPaths(
            List<String> basePaths,
            String segment,
            boolean matchByPrefix) {

        List<String> filtered = new ArrayList(1);

        for (String base : basePaths) {
            List<String> items = TrashDatabase.queryTrashPaths(base);
            if (items != null) {
                String keyword = segment.substring(1);
                for (String item : items) {
                    boolean matched =
                            matchByPrefix ? item.startsWith(keyword)
                                    : item.endsWith(keyword);

                    if (matched) {
                        filtered.add(base + File.separator + item);
                    }
                }
            }
        }

        return filtered;
    }

    /**
     * 往KEY数据中增加路径名称
     * */
    public void addRuleEntries(String key, String value) {
        String[] segments = value.split(",");
        if (segments != null && segments.length != 0) {
            List<RuleEntry2> entries = new ArrayList();
            for (String seg : segments) {
                String[] fields = seg.split("\\|");
                if (fields.length == 2) {
                    RuleEntry2 entry = new RuleEntry2(this);
                    if (fields[0].startsWith("*")) {
                        entry.ruleValue = TrashScanner.parseIntOr(fields[1], 0);
                        CacheRuleRegistry.getInstance().putLevel(fields[0].substring(2), Integer.valueOf(entry.ruleValue));
                        entry.rulePath = fields[0];
                        entries.add(entry);
                    } else {
                        entry.rulePath = new StringBuilder(String.valueOf(key)).append(File.separator).append(fields[0]).toString();
                        entry.ruleValue = TrashScanner.parseIntOr(fields[1], 0);
                        entries.add(entry);
                    }
                }
            }
            if (entries.size() > 0) {
                this.entriesByKey.put(key, entries);
            }
        }
    }

    /**
     * 获取规则条目
     * */
    public List<RuleEntry2> getRuleEntries(String key) {
        // Returns null when no kind-9 line produced entries for key; otherwise the stored list
        // itself.
        return this.entriesByKey.get(key);
    }
}
