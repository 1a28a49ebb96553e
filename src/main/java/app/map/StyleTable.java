/*
 * Builds an in-memory table of map style rules, one per tag string such as "natural:wood",
 * "shop:bakery" or "administrative:boundary:4". The constructor makes one addRule call per tag.
 * addRule turns its positional arguments into a StyleRule: both colours go through
 * Scene.normalizeArgb, a line style of 10 becomes 1, the label and visible flags become booleans,
 * and tag, layer, width, scale and icon are copied as given. The rule is then appended to the
 * public rules list, so the list's index order is the order of the calls. Tags, numbers and icon
 * paths are not checked, and nothing here searches the list.
 */
package app.map;

import app.data.Scene;
import java.util.ArrayList;

/**
 * Built-in map style rules, one per tag.
 */
public class StyleTable {
  /**
   * Initialised at its declaration, so the list already exists when the constructor body starts.
   * The constructor calls addRule at once, and addRule appends here; without this initializer the
   * first append would throw a NullPointerException. Entries keep call order, so index 0 holds the
   * "amenity" rule. The field is public and not final, so any holder of a StyleTable can read,
   * reorder, append to or replace the list after construction.
   */
  public ArrayList<StyleRule> rules = new ArrayList<StyleRule>();

  /**
   * Fills rules with one addRule call per tag, in a fixed sequence, so after construction the list
   * holds one StyleRule per call in that order. The arguments follow addRule's order: tag, fill
   * colour, stroke colour, label flag, visible flag, layer, width, line style, scale, two further
   * ints, and last the icon path. Tags are not deduplicated. If a call were added with a tag that
   * already appears, the list would hold two rules with that tag, at two indexes.
   */
  public StyleTable() {
    // Traced through addRule: label flag 1 gives labelled true and visible flag 1 gives visible
    // true. Layer 1, width 2 and scale 50 are copied. Line style 1 is not 10, so it stays 1. The
    // icon is stored as the empty string it was given, and both colour ints are replaced by what
    // Scene.normalizeArgb returns for them.
    addRule("amenity", -14708, -6588331, 1, 1, 1, 2, 1, 50, 0, 0, "");
    // The visible flag is 0 here, so addRule stores visible false while labelled stays true; only
    // a flag of exactly 1 becomes true. Layer 2 and width 3 are copied unchanged, as is scale 5.
    addRule("barrier", -65536, -6619136, 1, 0, 2, 3, 1, 5, 0, 0, "");
    // Both flags are 1, as in the amenity row, but width is 3 and scale 30. The tag is the bare
    // key "building", a separate entry from the many "building:..." tags added further down;
    // addRule treats them as unrelated strings.
    addRule("building", -7255277, -9079435, 1, 1, 1, 3, 1, 30, 0, 0, "");
    // A tag with no colon. addRule does not split or parse tags, so "cycleway" here and
    // "highway:cycleway" later are two separate rules with different colours, width and scale.
    addRule("cycleway", -12582912, -16777216, 1, 0, 2, 3, 1, 5, 0, 0, "");
    // Start of the natural:* area rows. Most pass visible flag 0 and so end with visible false.
    // natural:grassland, natural:tree, natural:tree_stump, natural:spring and natural:stone pass 1
    // and end with visible true.
    addRule("natural:fell", -4131916, -9071507, 1, 0, 1, 3, 1, 30, 0, 0, "");
    // Scale 1000 is stored as given. addRule applies no bounds or conversion to scale, so across
    // the table values as small as 5 and as large as 50000 sit side by side in the same field.
    addRule("natural:grassland", -4063295, -9069707, 1, 1, 1, 3, 1, 1000, 0, 0, "");
    addRule("natural:heath", -2696801, -8223647, 1, 0, 1, 2, 1, 100, 0, 0, "");
    // Fill and stroke are the same int in this call. They still pass through Scene.normalizeArgb
    // separately, one call per field, before being stored.
    addRule("natural:moor", -16777216, -16777216, 1, 0, 1, 2, 1, 3000, 0, 0, "");
    addRule("natural:scrub", -3614805, -8748184, 1, 0, 1, 1, 1, 3000, 0, 0, "");
    addRule("natural:shrubbery", -14631554, -15502515, 1, 0, 1, 2, 1, 2000, 0, 0, "");
    // natural:tree passes visible flag 1, unlike its natural:heath to natural:shrubbery
    // neighbours, so its stored visible is true. It uses width 3 and scale 5.
    addRule("natural:tree", -6291854, -10380731, 1, 1, 1, 3, 1, 5, 0, 0, "");
    // Layer 2 here against layer 1 for most neighbouring natural:* rows; addRule copies the layer
    // number with no range check, so any int is accepted.
    addRule("natural:tree_row", -5648835, -9994971, 1, 0, 2, 3, 1, 10, 0, 0, "");
    addRule("natural:tree_stump", -10452163, -12955611, 1, 1, 1, 3, 1, 5, 0, 0, "");
    addRule("natural:tundra", -4195381, -9135749, 1, 0, 1, 1, 1, 50, 0, 0, "");
    addRule("natural:wood", -5451108, -9863073, 1, 0, 1, 1, 1, 200, 0, 0, "");
    // First row in the natural block to pass line style 10. addRule stores it as 1, so after
    // construction natural:bay's lineStyle reads 1, the same as the rows above that passed 1
    // directly. Code that reads lineStyle cannot tell the two groups apart.
    addRule("natural:bay", -5581857, -9994104, 1, 0, 1, 1, 10, 50000, 0, 0, "");
    addRule("natural:beach", -1186596, -7304314, 1, 0, 1, 2, 10, 1000, 0, 0, "");
    addRule("natural:blowhole", -8355712, -4144960, 1, 0, 1, 3, 10, 1000, 0, 0, "");
    // Layer 3 with a non-empty icon path. The icon string is stored exactly as written, relative
    // path and extension included; addRule does not check that anything exists at that path. Line
    // style 10 ends as 1, and scale is 50000.
    addRule("natural:cape", -1, -6579301, 1, 0, 3, 1, 10, 50000, 0, 0, "natural/cape.svg");
    // Same fill, stroke, line style and scale as natural:cape above, but with layer 2 and an empty
    // icon string. Two rules with the same colours can still differ in every other field.
    addRule("natural:coastline", -1, -6579301, 1, 0, 2, 1, 10, 50000, 0, 0, "");
    addRule("natural:crevasse", -5460267, -9868671, 1, 0, 1, 1, 10, 50000, 0, 0, "");
    // Layer 3 is not paired with an icon here: the icon argument is an empty string. addRule sets
    // layer and icon independently, so neither implies the other.
    addRule("natural:geyser", -8943361, -12037221, 1, 0, 3, 3, 10, 500, 0, 0, "");
    addRule("natural:glacier", -2171155, -7895152, 1, 0, 1, 1, 10, 50000, 0, 0, "");
    // The call wraps onto a second line but is a single addRule call. Layer 3, width 1 and line
    // style 10, stored as 1, come before the icon path, which is always the last argument.
    addRule("natural:hot_spring", -8388353, -11665253, 1, 0, 3, 1, 10, 50000, 0,
        0, "natural/hot_spring.svg");
    // Line style 10 becomes 1, width 3 and scale 30 are copied, and visible is false because the
    // visible flag is 0.
    addRule("natural:isthmus", -4106682, -9096149, 1, 0, 1, 3, 10, 30, 0, 0, "");
    // Line style 1 is passed directly here, between rows that pass 10. After addRule, natural:mud
    // and its neighbour natural:isthmus both hold lineStyle 1, even though their calls differ in
    // that argument.
    addRule("natural:mud", -11892742, -13806952, 1, 0, 1, 3, 1, 30, 0, 0, "");
    // Fill and stroke differ from the natural:cape pair by only a small amount. Each is normalised
    // on its own, and the two ints are stored in separate fields.
    addRule("natural:peninsula", -80, -6579349, 1, 0, 1, 2, 1, 3000, 0, 0, "");
    addRule("natural:reef", -1914905, -7767668, 1, 0, 1, 1, 1, 50000, 0, 0, "");
    addRule("natural:shingle", -1186596, -7304314, 1, 0, 1, 3, 1, 500, 0, 0, "");
    addRule("natural:shoal", -3654, -6581647, 1, 0, 1, 1, 1, 50000, 0, 0, "");
    // Both flags are 1, so this rule is labelled and visible. Layer 3 and width 1 are copied, line
    // style 1 stays 1, scale is 50000 and the icon is an empty string.
    addRule("natural:spring", -8355585, -11645285, 1, 1, 3, 1, 1, 50000, 0, 0, "");
    addRule("natural:strait", -5582113, -9994104, 1, 0, 1, 1, 1, 50000, 0, 0, "");
    addRule("natural:water", -5320716, -9797996, 1, 0, 1, 1, 1, 50000, 0, 0, "");
    addRule("natural:wetland", -3355393, -8618853, 1, 0, 1, 3, 1, 30, 0, 0, "");
    // From here to natural:stone most rows pass line style 10, which addRule stores as 1. Their
    // scales are copied unchanged: 30 in this row, 1000 or 5000 in later rows.
    addRule("natural:arch", -12550016, -14201266, 1, 0, 1, 3, 10, 30, 0, 0, "");
    addRule("natural:arete", -4144960, -9079435, 1, 0, 2, 3, 10, 30, 0, 0, "");
    addRule("natural:bare_rock", -1449511, -7435900, 1, 0, 1, 3, 10, 30, 0, 0, "");
    addRule("natural:cave_entrance", -8372160, -11655385, 1, 0, 1, 3, 10, 30, 0, 0, "");
    // Width 2 and scale 1000 with line style 10. The stored rule ends with lineStyle 1, labelled
    // true and visible false.
    addRule("natural:cliff", -4144960, -9079435, 1, 0, 1, 2, 10, 1000, 0, 0, "");
    addRule("natural:dune", -5733, -6582690, 1, 0, 1, 2, 10, 1000, 0, 0, "");
    addRule("natural:earth_bank", -4144960, -9079435, 1, 0, 2, 2, 10, 1000, 0,
        0, "");
    // Wrapped call with an icon path. Layer 3 and width 2 are copied, and line style 10 is stored
    // as 1.
    addRule("natural:fumarole", -8355712, -11645362, 1, 0, 3, 2, 10, 1000, 0, 0,
        "natural/fumarole.svg");
    addRule("natural:gully", -16777216, -16777216, 1, 0, 1, 2, 10, 1000, 0, 0, "");
    // Icon rule with layer 3, width 1, line style 1 and scale 50000. Labelled is true and visible
    // false, the same flag pair as most natural:* rows.
    addRule("natural:hill", -1583238, -256, 1, 0, 3, 1, 1, 50000, 0, 0, "natural/hill.svg");
    // Layer 3 again but with an empty icon string. Stroke and fill are different ints, each
    // normalised separately.
    addRule("natural:peak", -28839, -6596810, 1, 0, 3, 1, 1, 50000, 0, 0, "");
    // A bare "busway" tag among the natural:* rows. The list keeps call order, so this rule's
    // index falls between natural:peak and natural:ridge. Nothing in the class sorts or groups
    // rules by key, so any caller that walks the list meets tags in this mixed order.
    addRule("busway", -4144960, -4144960, 1, 0, 2, 3, 1, 30, 0, 0, "");
    // Back in the natural:* group. Width 2 and line style 10 become width 2 and lineStyle 1 on the
    // stored rule.
    addRule("natural:ridge", -856087, -7106162, 1, 0, 2, 2, 10, 1000, 0, 0, "");
    addRule("natural:rock", -4144960, -8355585, 1, 0, 1, 2, 10, 1000, 0, 0, "");
    addRule("natural:saddle", -8372224, -16777216, 1, 0, 3, 2, 10, 1000, 0, 0,
        "natural/saddle.svg");
    // Line style 50 is not 10, so addRule keeps 50; only the exact value 10 is rewritten.
    // natural:sand therefore ends with lineStyle 50, while natural:scree on the next row passes 10
    // and ends with 1.
    addRule("natural:sand", -661050, -6975880, 1, 0, 1, 2, 50, 5000, 0, 0, "");
    addRule("natural:scree", -796930, -7044454, 1, 0, 1, 2, 10, 5000, 0, 0, "");
    addRule("natural:sinkhole", -4144960, -9079435, 1, 0, 1, 3, 10, 1000, 0, 0, "");
    // Both flags are 1, giving labelled and visible true. Layer 3 and width 3 are copied, and line
    // style 10 becomes 1.
    addRule("natural:stone", -1973791, -4737025, 1, 1, 3, 3, 10, 1000, 0, 0, "");
    // Width 2 and scale 100. The visible flag is 0, so the stored visible is false.
    addRule("natural:valley", -3355393, -8618853, 1, 0, 2, 2, 10, 100, 0, 0, "");
    // Bare "military" key, separate from the military:* point rows added near the end of the
    // constructor. Layer 1, width 2, line style 10 stored as 1, scale 3000.
    addRule("military", -9767, -6585212, 1, 0, 1, 2, 10, 3000, 0, 0, "");
    // Start of the landuse:* area rows. They pass layer 1 and visible flag 0, with widths of 1, 2
    // or 3 and line styles of 1, 10, 31 or 50.
    addRule("landuse:commercial", -17253, -6589858, 1, 0, 1, 3, 10, 30, 0, 0, "");
    addRule("landuse:construction", -2697557, -8224152, 1, 0, 1, 2, 1, 10, 0, 0, "");
    addRule("landuse:education", -4144960, -9079435, 1, 0, 1, 2, 10, 1000, 0, 0, "");
    addRule("landuse:industrial", -338958, -6782829, 1, 0, 1, 3, 10, 1000, 0, 0, "");
    // Line style 31 is kept as 31, because the rewrite in addRule matches only 10. Scale 100 and
    // width 2 are copied unchanged.
    addRule("landuse:residential", -3095335, -8489084, 1, 0, 1, 2, 31, 100, 0, 0, "");
    // Line style 50 is kept as 50 and scale 10000 is copied. Like landuse:residential above, this
    // rule keeps a line style other than 1 after addRule.
    addRule("landuse:retail", -14622, -6588279, 1, 0, 1, 2, 50, 10000, 0, 0, "");
    // Fill -1 and a separate stroke int. Both are handed to Scene.normalizeArgb, and the stored
    // values are whatever it returns.
    addRule("landuse:institutional", -1, -6579301, 1, 0, 1, 3, 10, 10000, 0, 0, "");
    addRule("landuse:allotments", -5968216, -10186394, 1, 0, 1, 3, 1, 30, 0, 0, "");
    addRule("landuse:farmland", -13933, -6587815, 1, 0, 1, 3, 1, 30, 0, 0, "");
    addRule("landuse:farmyard", -15706, -6588827, 1, 0, 1, 1, 1, 10000, 0, 0, "");
    addRule("landuse:flowerbed", -15935, -6619136, 1, 0, 1, 2, 10, 1000, 0, 0, "");
    // Line style 1 and scale 10000. Between landuse:forest and the rows around it only the
    // colours, width and scale vary; the flags and layer are the same.
    addRule("landuse:forest", -4916543, -9594763, 1, 0, 1, 3, 1, 10000, 0, 0, "");
    addRule("landuse:meadow", -2621481, -8152189, 1, 0, 1, 2, 1, 5000, 0, 0, "");
    addRule("landuse:orchard", -4260164, -9201038, 1, 0, 1, 3, 1, 10000, 0, 0, "");
    addRule("landuse:vineyard", -2228520, -7955837, 1, 0, 1, 3, 1, 30, 0, 0, "");
    // Wrapped call; the trailing 0, 0 and empty icon on the next line belong to it. Width 1, line
    // style 10 stored as 1, scale 50000.
    addRule("landuse:aquaculture", -3217409, -8549221, 1, 0, 1, 1, 10, 50000,
        0, 0, "");
    addRule("landuse:basin", -4473857, -9276773, 1, 0, 1, 1, 10, 50000, 0, 0, "");
    addRule("landuse:reservoir", -5841671, -10123625, 1, 0, 1, 1, 10, 50000, 0,
        0, "");
    addRule("landuse:salt_pond", -6686225, -10643567, 1, 0, 1, 1, 10, 50000, 0,
        0, "");
    addRule("landuse:brownfield", -4144960, -9079435, 1, 0, 1, 2, 10, 3000, 0, 0, "");
    addRule("landuse:cemetery", -4522291, -9332099, 1, 0, 1, 2, 1, 3000, 0, 0, "");
    addRule("landuse:conservation", -986896, -7171438, 1, 0, 1, 2, 10, 3000, 0, 0, "");
    addRule("landuse:depot", -986896, -7171438, 1, 0, 1, 2, 10, 3000, 0, 0, "");
    addRule("landuse:garages", -1447447, -7434610, 1, 0, 1, 3, 1, 30, 0, 0, "");
    addRule("landuse:grass", -2490398, -8086647, 1, 0, 1, 3, 1, 30, 0, 0, "");
    // Scale 50, much smaller than the landuse rows around it. Scale is a plain int copied by
    // addRule with no relation enforced to any other field.
    addRule("landuse:greenfield", -1, -6579301, 1, 0, 1, 2, 10, 50, 0, 0, "");
    addRule("landuse:greenhouse_horticulture", -4144960, -9079435, 1, 0, 1, 3, 10, 10000, 0, 0, "");
    addRule("landuse:landfill", -7893901, -11381434, 1, 0, 1, 3, 10, 10000, 0, 0, "");
    addRule("landuse:military", -14593, -6588261, 1, 0, 1, 2, 10, 100, 0, 0, "");
    // The stroke int differs from the fill, and both go through normalisation separately. Width 2,
    // line style 1 and scale 2000 are copied.
    addRule("landuse:plant_nursery", -3476032, -16777216, 1, 0, 1, 2, 1, 2000, 0, 0, "");
    // landuse:port passes visible flag 1, unlike the other landuse:* area rows near it, so its
    // stored visible is true.
    addRule("landuse:port", -16777216, -16777216, 1, 1, 1, 2, 1, 10000, 0, 0, "");
    addRule("landuse:quarry", -4144960, -9079435, 1, 0, 1, 2, 1, 1000, 0, 0, "");
    addRule("landuse:railway", -1126661, -7242343, 1, 0, 1, 2, 1, 1000, 0, 0, "");
    addRule("landuse:recreation_ground", -4259971, -9200820, 1, 0, 1, 2, 1, 5000, 0, 0, "");
    addRule("landuse:religious", -1710619, -7631989, 1, 0, 1, 2, 10, 2000, 0, 0, "");
    addRule("landuse:village_green", -2363668, -8023665, 1, 0, 1, 2, 10, 5000,
        0, 0, "");
    // Last landuse area row before the highway group. Line style 1 and scale 1000 are stored
    // unchanged.
    addRule("landuse:winter_sports", -1967875, -7759974, 1, 0, 1, 2, 1, 1000, 0, 0, "");
    // Start of the highway:* line rows. They pass layer 2 and label flag 1, so each stores
    // labelled true, and visible false from flag 0. Widths vary between 2 and 3.
    addRule("highway:track", -13622, -6587525, 1, 0, 2, 3, 1, 30, 0, 0, "");
    addRule("highway:bus_guideway", -8388353, -7500403, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    addRule("highway:busway", -4144960, -16777216, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    // Fill and stroke are the same int here, as for highway:footway and highway:steps. Each colour
    // field is still normalised on its own.
    addRule("highway:raceway", -32640, -32640, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    addRule("highway:road", -4144960, -8355712, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    // Width 3 and scale 5, while most highway line rows here use width 2 and scale 1000. The
    // stored width and scale are exactly these numbers.
    addRule("highway:footway", -32640, -32640, 1, 0, 2, 3, 1, 5, 0, 0, "");
    addRule("highway:bridleway", -16744384, -16744384, 1, 0, 2, 2, 1, 1000, 0,
        0, "");
    addRule("highway:steps", -32640, -32640, 1, 0, 2, 3, 1, 5, 0, 0, "");
    addRule("highway:corridor", -16777216, -16777216, 1, 0, 2, 2, 1, 1000, 0,
        0, "");
    addRule("highway:path", -8372160, -11655385, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    addRule("highway:sidewalk", -8372224, -11655424, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    // Fill -1 with a different stroke int. Layer 2, width 2, line style 1 and scale 1000, the
    // common pattern of this group.
    addRule("highway:crossing", -1, -15132391, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    addRule("highway:cycleway", -4144960, -9079435, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    addRule("highway:proposed", -16777216, -16777216, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    addRule("highway:construction", -1, -4144960, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    // tracktype:grade1 passes line style 1 and the grade2 to grade5 rows pass 10. After addRule
    // all five hold lineStyle 1, so grade1 differs from the rest only in its fill colour, and
    // grades 2 to 5 are identical rules apart from their tags.
    addRule("tracktype:grade1", -65536, -10271484, 1, 0, 2, 3, 1, 30, 0, 0, "");
    // Same arguments as grade3, grade4 and grade5 apart from the tag. The list therefore holds
    // four rules with equal field values but different tag strings.
    addRule("tracktype:grade2", -6065913, -10271484, 1, 0, 2, 3, 10, 30, 0, 0, "");
    addRule("tracktype:grade3", -6065913, -10271484, 1, 0, 2, 3, 10, 30, 0, 0, "");
    addRule("tracktype:grade4", -6065913, -10271484, 1, 0, 2, 3, 10, 30, 0, 0, "");
    addRule("tracktype:grade5", -6065913, -10271484, 1, 0, 2, 3, 10, 30, 0, 0, "");
    // Start of the waterway:* rows. Most share one fill and stroke pair, with waterway:riverbank
    // the exception. They differ mainly in width (1, 2 or 3), line style (1 or 10) and scale (20
    // up to 50000).
    addRule("waterway:river", -16744256, -16757131, 1, 0, 2, 1, 10, 50000, 0, 0, "");
    // riverbank uses its own colour pair and layer 1, while most waterway rows use layer 2. Line
    // style 1 and scale 2000 are copied.
    addRule("waterway:riverbank", -6378511, -10458990, 1, 0, 1, 1, 1, 2000, 0, 0, "");
    addRule("waterway:stream", -16744256, -16757131, 1, 0, 2, 3, 1, 20, 0, 0, "");
    addRule("waterway:tidal_channel", -16744256, -16757131, 1, 0, 2, 1, 10, 50000, 0, 0, "");
    addRule("waterway:canal", -16744256, -16757131, 1, 0, 2, 1, 10, 50000, 0, 0, "");
    addRule("waterway:pressurised", -16744256, -16757131, 1, 0, 2, 2, 10, 30000, 0, 0, "");
    addRule("waterway:drain", -16744256, -16757131, 1, 0, 2, 2, 10, 20000, 0, 0, "");
    addRule("waterway:ditch", -16744256, -16757131, 1, 0, 2, 2, 10, 20000, 0, 0, "");
    addRule("waterway:fairway", -16744256, -16757131, 1, 0, 2, 2, 10, 20000, 0, 0, "");
    addRule("waterway:fish_pass", -16744256, -16757131, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    // waterway:dock, waterway:boatyard and waterway:dam pass layer 1, like waterway:riverbank,
    // while the waterway rows around them pass 2. Their stored layer is exactly that number.
    addRule("waterway:dock", -16744256, -16757131, 1, 0, 1, 2, 1, 1000, 0, 0, "");
    addRule("waterway:boatyard", -16744256, -16757131, 1, 0, 1, 2, 1, 1000, 0, 0, "");
    addRule("waterway:dam", -16744256, -16757131, 1, 0, 1, 2, 1, 1000, 0, 0, "");
    addRule("waterway:weir", -16744256, -16757131, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    addRule("waterway:waterfall", -16744256, -16757131, 1, 0, 2, 1, 10, 50000, 0, 0, "");
    addRule("waterway:rapids", -16744256, -16757131, 1, 0, 2, 1, 10, 50000, 0, 0, "");
    addRule("waterway:lock_gate", -16744256, -16757131, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    addRule("waterway:sluice_gate", -16744256, -16757131, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    addRule("waterway:turning_point", -16744256, -16757131, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    // Width 3 with line style 10, stored as 1, and scale 10000. waterway:fuel on the next row
    // passes the same numbers.
    addRule("waterway:water_point", -16744256, -16757131, 1, 0, 2, 3, 10, 10000, 0, 0, "");
    addRule("waterway:fuel", -16744256, -16757131, 1, 0, 2, 3, 10, 10000, 0, 0, "");
    // railway:abandoned has a fill int different from the railway rows below and the waterway
    // stroke int as its stroke. It is copied after normalisation like any other row.
    addRule("railway:abandoned", -16777216, -16757131, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    // From railway:construction to railway:subway the calls differ only in their tags: fill -1,
    // the same stroke, layer 2, width 2, line style 1 and scale 1000. The list therefore gains ten
    // rules with equal field values.
    addRule("railway:construction", -1, -16777216, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    addRule("railway:disused", -1, -16777216, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    addRule("railway:funicular", -1, -16777216, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    addRule("railway:light_rail", -1, -16777216, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    addRule("railway:miniature", -1, -16777216, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    addRule("railway:monorail", -1, -16777216, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    addRule("railway:narrow_gauge", -1, -16777216, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    addRule("railway:preserved", -1, -16777216, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    addRule("railway:rail", -1, -16777216, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    addRule("railway:subway", -1, -16777216, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    // railway:tram breaks that pattern with width 3 and scale 30. The other railway line fields
    // match its neighbours.
    addRule("railway:tram", -1, -16777216, 1, 0, 2, 3, 1, 30, 0, 0, "");
    // The service:* rows use the same int for fill and stroke, with layer 2, width 2, line style 1
    // and scale 1000.
    addRule("service:siding", -16777216, -16777216, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    addRule("service:spur", -16777216, -16777216, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    addRule("service:yard", -16777216, -16777216, 1, 0, 2, 2, 1, 1000, 0, 0, "");
    // Start of the aerialway:* rows, several of them wrapped across two lines. They pass line
    // style 10, stored as 1, and mostly scale 2000; aerialway:gondola passes 100.
    addRule("aerialway:cable_car", -16777216, -16777216, 1, 0, 2, 2, 10, 2000,
        0, 0, "");
    addRule("aerialway:gondola", -16777216, -16777216, 1, 0, 2, 2, 10, 100, 0,
        0, "");
    addRule("aerialway:chair_lift", -16777216, -16777216, 1, 0, 2, 2, 10, 2000,
        0, 0, "");
    addRule("aerialway:mixed_lift", -16777216, -16777216, 1, 0, 2, 2, 10, 2000,
        0, 0, "");
    addRule("aerialway:drag_lift", -16777216, -16777216, 1, 0, 2, 2, 10, 2000,
        0, 0, "");
    addRule("aerialway:t-bar", -16777216, -16777216, 1, 0, 2, 2, 10, 2000, 0, 0, "");
    addRule("aerialway:j-bar", -16777216, -16777216, 1, 0, 2, 2, 10, 2000, 0, 0, "");
    addRule("aerialway:platter", -16777216, -16777216, 1, 0, 2, 2, 10, 2000, 0,
        0, "");
    addRule("aerialway:rope_tow", -16777216, -16777216, 1, 0, 2, 2, 10, 2000,
        0, 0, "");
    addRule("aerialway:magic_carpet", -16777216, -16777216, 1, 0, 2, 2, 10, 2000, 0, 0, "");
    addRule("aerialway:zip_line", -16777216, -16777216, 1, 0, 2, 2, 10, 2000, 0, 0, "");
    // aerialway:station uses its own colour pair and layer 1, while the other aerialway rows pass
    // layer 2. Width 2 and line style 10, stored as 1, are shared with them.
    addRule("aerialway:station", -1644826, -207919, 1, 0, 1, 2, 10, 2000, 0, 0, "");
    addRule("aerialway:canopy", -16777216, -16777216, 1, 0, 2, 2, 10, 2000, 0, 0, "");
    addRule("aerialway:goods", -16777216, -16777216, 1, 0, 2, 2, 10, 2000, 0, 0, "");
    // Start of the leisure:* rows. They pass layer 1 with width 1, 2 or 3, and label flag 1 with
    // visible flag 0, so each is labelled and not visible.
    addRule("leisure:adult_gaming_centre", -17253, -6589858, 1, 0, 1, 3, 10, 50, 0, 0, "");
    addRule("leisure:amusement_arcade", -16744448, -16757248, 1, 0, 1, 3, 1, 50, 0, 0, "");
    addRule("leisure:bandstand", -12582912, -14221312, 1, 0, 1, 3, 10, 50, 0,
        0, "");
    // Scale 50000 and width 1, far larger than the 50 to 500 used by most leisure rows. Line style
    // 10 becomes 1.
    addRule("leisure:bathing_place", -16776961, -16777061, 1, 0, 1, 1, 10, 50000, 0, 0, "");
    addRule("leisure:beach_resort", -13389, -16777216, 1, 0, 1, 3, 1, 50, 0, 0, "");
    addRule("leisure:bird_hide", -8355776, -11645401, 1, 0, 1, 3, 1, 50, 0, 0, "");
    addRule("leisure:bleachers", -4144960, -16777216, 1, 0, 1, 3, 10, 100, 0,
        0, "");
    addRule("leisure:bowling_alley", -1, -16777216, 1, 0, 1, 3, 1, 50, 0, 0, "");
    // Fill -90 and a separate stroke int, both normalised. Width 2, line style 1 and scale 100.
    addRule("leisure:common", -90, -6579355, 1, 0, 1, 2, 1, 100, 0, 0, "");
    addRule("leisure:dance", -32768, -6599168, 1, 0, 1, 3, 10, 2000, 0, 0, "");
    addRule("leisure:disc_golf_course", -4456517, -16777216, 1, 0, 1, 3, 10,
        50, 0, 0, "");
    addRule("leisure:dog_park", -7209071, -10970280, 1, 0, 1, 3, 10, 500, 0,
        0, "");
    addRule("leisure:escape_game", -8355585, -16777216, 1, 0, 1, 3, 10, 500, 0, 0, "");
    addRule("leisure:fishing", -3223809, -16777216, 1, 0, 1, 3, 10, 300, 0, 0, "");
    addRule("leisure:fitness_centre", -4144960, -16777216, 1, 0, 1, 3, 10, 100,
        0, 0, "");
    addRule("leisure:fitness_station", -4144960, -16777216, 1, 0, 1, 3, 10, 100,
        0, 0, "");
    addRule("leisure:garden", -5832794, -10118299, 1, 0, 1, 3, 1, 10000, 0,
        0, "");
    addRule("leisure:golf_course", -4857163, -9533074, 1, 0, 1, 2, 1, 3000, 0,
        0, "");
    addRule("leisure:hackerspace", -8355776, -16777216, 1, 0, 1, 2, 1, 2000, 0, 0, "");
    // The stroke int differs from the fill, while leisure:miniature_golf below passes the same int
    // for both. Each call's two colours are normalised independently.
    addRule("leisure:horse_riding", -16777216, -8355776, 1, 0, 1, 2, 1, 3000,
        0, 0, "");
    addRule("leisure:ice_rink", -6316033, -10395237, 1, 0, 1, 3, 1, 100, 0, 0, "");
    addRule("leisure:marina", -7818753, -16776961, 1, 0, 1, 2, 1, 1000, 0, 0, "");
    // Fill and stroke are equal ints; scale 2000 and width 2 are copied unchanged.
    addRule("leisure:miniature_golf", -16711872, -16711872, 1, 0, 1, 2, 1, 2000,
        0, 0, "");
    addRule("leisure:nature_reserve", -3147316, -8480900, 1, 0, 1, 2, 1, 10000,
        0, 0, "");
    addRule("leisure:outdoor_seating", -16744448, -8372224, 1, 0, 1, 3, 1, 500,
        0, 0, "");
    // Scale 20, the smallest scale among the leisure rows here, stored without adjustment. Width 3
    // and line style 1.
    addRule("leisure:park", -5177424, -16744448, 1, 0, 1, 3, 1, 20, 0, 0, "");
    addRule("leisure:picnic_table", -16760832, -16767232, 1, 0, 1, 3, 1, 500, 0, 0, "");
    addRule("leisure:pitch", -32576, -16777216, 1, 0, 1, 3, 1, 500, 0, 0, "");
    addRule("leisure:playground", -9767, -6585212, 1, 0, 1, 3, 1, 50, 0, 0, "");
    addRule("leisure:resort", -6369329, -10453378, 1, 0, 1, 3, 1, 500, 0, 0, "");
    addRule("leisure:sauna", -16744448, -16757248, 1, 0, 1, 3, 1, 50, 0, 0, "");
    // Wrapped call. Width 2 and line style 10, which becomes 1, with scale 1000.
    addRule("leisure:slipway", -16744193, -11566181, 1, 0, 1, 2, 10, 1000,
        0, 0, "");
    addRule("leisure:sports_centre", -1, -16777216, 1, 0, 1, 3, 1, 100, 0, 0, "");
    addRule("leisure:sports_hall", -4144960, -9079435, 1, 0, 1, 3, 10, 30, 0,
        0, "");
    addRule("leisure:stadium", -66333, -6645366, 1, 0, 1, 3, 10, 100, 0, 0, "");
    addRule("leisure:summer_camp", -16777216, -12582784, 1, 0, 1, 3, 10, 300,
        0, 0, "");
    addRule("leisure:swimming_area", -4587521, -9397349, 1, 0, 1, 3, 10, 500,
        0, 0, "");
    addRule("leisure:swimming_pool", -3881729, -16777216, 1, 0, 1, 3, 10, 500,
        0, 0, "");
    addRule("leisure:tanning_salon", -4144960, -16777216, 1, 0, 1, 3, 10, 100, 0, 0, "");
    addRule("leisure:track", -5578549, -9992069, 1, 0, 1, 2, 10, 1000, 0, 0, "");
    addRule("leisure:trampoline_park", -7667800, -16711936, 1, 0, 1, 3, 10,
        100, 0, 0, "");
    addRule("leisure:water_park", -5701720, -16744448, 1, 0, 1, 3, 1, 500, 0,
        0, "");
    addRule("leisure:wildlife_hide", -16744320, -16744384, 1, 0, 1, 3, 10, 500,
        0, 0, "");
    // Start of the point rows with icon paths. They pass layer 3 and width 3, and the icon string
    // is built from the tag with the colon replaced by a slash and ".svg" added. addRule stores
    // the path as given and does not derive it from the tag, so the two can drift apart if either
    // is edited. Here line style 10 is stored as 1.
    addRule("highway:bus_stop", -16777216, -16777216, 1, 0, 3, 3, 10, 1000, 0,
        0, "highway/bus_stop.svg");
    // Line style 1 and scale 100, the pattern of most highway point rows after bus_stop. Labelled
    // true and visible false.
    addRule("highway:elevator", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0,
        "highway/elevator.svg");
    addRule("highway:emergency_bay", -16777216, -16777216, 1, 0, 3, 3, 1, 100,
        0, 0, "highway/emergency_bay.svg");
    addRule("highway:emergency_access_point", -16777216, -16777216, 1, 0, 3, 3,
        1, 100, 0, 0, "highway/emergency_access_point.svg");
    addRule("highway:give_way", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "highway/give_way.svg");
    addRule("emergency:phone", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0,
        "emergency/phone.svg");
    addRule("highway:milestone", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "highway/milestone.svg");
    addRule("highway:mini_roundabout", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "highway/mini_roundabout.svg");
    addRule("highway:motorway_junction", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "highway/motorway_junction.svg");
    addRule("highway:passing_place", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "highway/passing_place.svg");
    addRule("highway:platform", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "highway/platform.svg");
    addRule("highway:rest_area", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "highway/rest_area.svg");
    addRule("highway:services", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "highway/services.svg");
    addRule("highway:speed_camera", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "highway/speed_camera.svg");
    addRule("highway:stop", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "highway/stop.svg");
    addRule("highway:street_lamp", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "highway/street_lamp.svg");
    addRule("highway:toll_gantry", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "highway/toll_gantry.svg");
    addRule("highway:traffic_mirror", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "highway/traffic_mirror.svg");
    // Scale 300 for highway:traffic_signals through the last highway point row. Every other
    // argument matches the highway rows with scale 100.
    addRule("highway:traffic_signals", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "highway/traffic_signals.svg");
    addRule("highway:trailhead", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "highway/trailhead.svg");
    addRule("highway:turning_circle", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "highway/turning_circle.svg");
    addRule("highway:turning_loop", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "highway/turning_loop.svg");
    // The tag and icon here contain non-ASCII characters. addRule stores them as Java strings
    // without change, so they only come out as written if the source file is compiled with the
    // encoding it was saved in; a mismatch changes these literals before addRule ever sees them.
    addRule("highway:Другие значения", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "highway/Другие значения.svg");
    // Start of the barrier:* point rows: layer 3, width 3, line style 1 and an icon path per tag.
    // barrier:block to barrier:kent_carriage_gap pass scale 50; from barrier:kissing_gate on the
    // rows pass 100.
    addRule("barrier:block", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "barrier/block.svg");
    addRule("barrier:bollard", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "barrier/bollard.svg");
    addRule("barrier:border_control", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "barrier/border_control.svg");
    addRule("barrier:bump_gate", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "barrier/bump_gate.svg");
    addRule("barrier:bus_trap", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "barrier/bus_trap.svg");
    addRule("barrier:cattle_grid", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "barrier/cattle_grid.svg");
    addRule("barrier:coupure", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "barrier/coupure.svg");
    addRule("barrier:cycle_barrier", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "barrier/cycle_barrier.svg");
    addRule("barrier:debris", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "barrier/debris.svg");
    addRule("barrier:entrance", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "barrier/entrance.svg");
    addRule("barrier:full-height_turnstile", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "barrier/full-height_turnstile.svg");
    addRule("barrier:gate", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "barrier/gate.svg");
    addRule("barrier:hampshire_gate", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "barrier/hampshire_gate.svg");
    addRule("barrier:height_restrictor", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "barrier/height_restrictor.svg");
    addRule("barrier:horse_stile", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "barrier/horse_stile.svg");
    addRule("barrier:kent_carriage_gap", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "barrier/kent_carriage_gap.svg");
    // From here to barrier:tyres the calls pass scale 100 instead of 50. Apart from tag, icon and
    // scale, the barrier point rows share every argument.
    addRule("barrier:kissing_gate", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/kissing_gate.svg");
    addRule("barrier:lift_gate", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/lift_gate.svg");
    addRule("barrier:motorcycle_barrier", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/motorcycle_barrier.svg");
    addRule("barrier:planter", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/planter.svg");
    addRule("barrier:sally_port", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/sally_port.svg");
    addRule("barrier:sliding_beam", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/sliding_beam.svg");
    addRule("barrier:sliding_gate", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/sliding_gate.svg");
    addRule("barrier:spikes", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/spikes.svg");
    addRule("barrier:stile", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/stile.svg");
    addRule("barrier:sump_buster", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/sump_buster.svg");
    addRule("barrier:swing_gate", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/swing_gate.svg");
    addRule("barrier:toll_booth", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/toll_booth.svg");
    addRule("barrier:turnstile", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/turnstile.svg");
    addRule("barrier:wedge", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/wedge.svg");
    addRule("barrier:wicket_gate", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/wicket_gate.svg");
    addRule("barrier:yes", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/yes.svg");
    addRule("barrier:bar", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/bar.svg");
    addRule("barrier:barrier_board", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/barrier_board.svg");
    addRule("barrier:chain", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/chain.svg");
    addRule("barrier:jersey_barrier", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/jersey_barrier.svg");
    addRule("barrier:kerb", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/kerb.svg");
    addRule("barrier:log", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/log.svg");
    addRule("barrier:rope", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/rope.svg");
    addRule("barrier:tank_trap", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/tank_trap.svg");
    addRule("barrier:tyres", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "barrier/tyres.svg");
    // Start of the building:* point rows. building:apartments passes visible flag 1, as do
    // building:warehouse and building:public later, so those three store visible true while the
    // other building point rows store false.
    addRule("building:apartments", -16777216, -16777216, 1, 1, 3, 3, 1, 100, 0, 0, "building/apartments.svg");
    addRule("building:barracks", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/barracks.svg");
    addRule("building:bungalow", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/bungalow.svg");
    addRule("building:cabin", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/cabin.svg");
    addRule("building:detached", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/detached.svg");
    addRule("building:dormitory", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/dormitory.svg");
    addRule("building:farm", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/farm.svg");
    addRule("building:ger", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/ger.svg");
    addRule("building:hotel", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/hotel.svg");
    addRule("building:house", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/house.svg");
    addRule("building:houseboat", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/houseboat.svg");
    addRule("building:residential", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/residential.svg");
    addRule("building:semidetached_house", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/semidetached_house.svg");
    addRule("building:static_caravan", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/static_caravan.svg");
    // Scale 200 for building:stilt_house, between rows using 100 and 50. Scale varies row by row
    // in this group, and nothing here ties it to the tag.
    addRule("building:stilt_house", -16777216, -16777216, 1, 0, 3, 3, 1, 200, 0, 0, "building/stilt_house.svg");
    addRule("building:terrace", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/terrace.svg");
    addRule("building:tree_house", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/tree_house.svg");
    addRule("building:commercial", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/commercial.svg");
    addRule("building:industrial", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/industrial.svg");
    addRule("building:kiosk", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/kiosk.svg");
    addRule("building:office", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/office.svg");
    addRule("building:retail", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/retail.svg");
    addRule("building:supermarket", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/supermarket.svg");
    // Visible flag 1 here, so this rule ends with visible true, unlike most other building:* point
    // rows.
    addRule("building:warehouse", -16777216, -16777216, 1, 1, 3, 3, 1, 50, 0, 0, "building/warehouse.svg");
    addRule("building:cathedral", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/cathedral.svg");
    addRule("building:chapel", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/chapel.svg");
    addRule("building:church", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/church.svg");
    addRule("building:kingdom_hall", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/kingdom_hall.svg");
    addRule("building:monastery", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/monastery.svg");
    addRule("building:mosque", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/mosque.svg");
    addRule("building:presbytery", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/presbytery.svg");
    addRule("building:religious", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/religious.svg");
    addRule("building:shrine", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/shrine.svg");
    addRule("building:synagogue", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/synagogue.svg");
    addRule("building:temple", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/temple.svg");
    addRule("building:bakehouse", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/bakehouse.svg");
    addRule("building:bridge", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/bridge.svg");
    addRule("building:civic", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/civic.svg");
    addRule("building:college", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/college.svg");
    addRule("building:fire_station", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/fire_station.svg");
    addRule("building:government", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/government.svg");
    addRule("building:gatehouse", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/gatehouse.svg");
    addRule("building:hospital", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/hospital.svg");
    addRule("building:kindergarten", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/kindergarten.svg");
    // building:public passes visible flag 1 and ends visible true. Scale 50 and the icon path are
    // stored as given.
    addRule("building:public", -16777216, -16777216, 1, 1, 3, 3, 1, 50, 0, 0, "building/public.svg");
    addRule("building:school", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/school.svg");
    addRule("building:toilets", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/toilets.svg");
    addRule("building:train_station", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/train_station.svg");
    addRule("building:transportation", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/transportation.svg");
    addRule("building:university", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/university.svg");
    addRule("building:barn", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/barn.svg");
    addRule("building:conservatory", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/conservatory.svg");
    addRule("building:cowshed", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/cowshed.svg");
    addRule("building:farm_auxiliary", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/farm_auxiliary.svg");
    addRule("building:greenhouse", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/greenhouse.svg");
    addRule("building:slurry_tank", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/slurry_tank.svg");
    addRule("building:stable", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/stable.svg");
    addRule("building:sty", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/sty.svg");
    addRule("building:grandstand", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/grandstand.svg");
    addRule("building:pavilion", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/pavilion.svg");
    addRule("building:riding_hall", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/riding_hall.svg");
    addRule("building:sports_hall", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/sports_hall.svg");
    addRule("building:stadium", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/stadium.svg");
    addRule("building:hangar", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/hangar.svg");
    addRule("building:hut", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/hut.svg");
    addRule("building:shed", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/shed.svg");
    addRule("building:carport", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/carport.svg");
    addRule("building:garage", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/garage.svg");
    addRule("building:garages", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/garages.svg");
    addRule("building:parking", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/parking.svg");
    addRule("building:digester", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/digester.svg");
    addRule("building:service", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/service.svg");
    addRule("building:transformer_tower", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/transformer_tower.svg");
    addRule("building:water_tower", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/water_tower.svg");
    addRule("building:storage_tank", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "building/storage_tank.svg");
    addRule("building:silo", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/silo.svg");
    addRule("building:beach_hut", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/beach_hut.svg");
    // Scale 200 from building:bunker to building:military; building:roof goes back to 50 and
    // building:ruins passes 300.
    addRule("building:bunker", -16777216, -16777216, 1, 0, 3, 3, 1, 200, 0, 0, "building/bunker.svg");
    addRule("building:castle", -16777216, -16777216, 1, 0, 3, 3, 1, 200, 0, 0, "building/castle.svg");
    addRule("building:construction", -16777216, -16777216, 1, 0, 3, 3, 1, 200, 0, 0, "building/construction.svg");
    addRule("building:container", -16777216, -16777216, 1, 0, 3, 3, 1, 200, 0, 0, "building/container.svg");
    addRule("building:military", -16777216, -16777216, 1, 0, 3, 3, 1, 200, 0, 0, "building/military.svg");
    addRule("building:roof", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/roof.svg");
    addRule("building:ruins", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "building/ruins.svg");
    addRule("building:tent", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "building/tent.svg");
    // Layer 0 is passed here while the building:* rows around it pass 3. addRule does no range
    // check, so 0 is stored as the rule's layer.
    addRule("building:yes", -16777216, -16777216, 1, 0, 0, 3, 1, 50, 0, 0, "building/yes.svg");
    // Tag with non-ASCII text, an empty icon string and scale 10000. The other arguments match the
    // building point rows.
    addRule("building:Задаётся пользователем", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    // The tag contains spaces, angle brackets and a vertical bar. addRule does not parse or split
    // the tag, so the whole string becomes the rule's tag. Visible flag 1 gives visible true, and
    // width 1 is copied.
    addRule("building:colour:<RGB hex triplet> | <W3C colour name>", -16777216, -16777216, 1, 1, 3, 1, 1, 1000, 0, 0, "");
    // Start of the railway:* point rows. They pass layer 3 and width 3 with an icon path, and
    // scale 200, 300, 50 or 100 depending on the tag.
    addRule("railway:halt", -16777216, -16777216, 1, 0, 3, 3, 1, 200, 0, 0, "railway/halt.svg");
    addRule("public_transport:stop_position", -16777216, -16777216, 1, 0, 3, 3, 1, 200, 0, 0, "public_transport/stop_position.svg");
    addRule("public_transport:platform", -16777216, -16777216, 1, 0, 3, 3, 1, 200, 0, 0, "public_transport/platform.svg");
    addRule("public_transport:station", -16777216, -16777216, 1, 0, 3, 3, 1, 200, 0, 0, "public_transport/station.svg");
    addRule("railway:station", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "railway/station.svg");
    addRule("railway:subway_entrance", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "railway/subway_entrance.svg");
    addRule("railway:tram_stop", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "railway/tram_stop.svg");
    addRule("railway:buffer_stop", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "railway/buffer_stop.svg");
    addRule("railway:derail", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "railway/derail.svg");
    addRule("railway:crossing", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "railway/crossing.svg");
    addRule("railway:level_crossing", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "railway/level_crossing.svg");
    addRule("railway:tram_level_crossing", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "railway/tram_level_crossing.svg");
    addRule("railway:signal", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "railway/signal.svg");
    addRule("railway:switch", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "railway/switch.svg");
    addRule("railway:railway_crossing", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "railway/railway_crossing.svg");
    addRule("railway:turntable", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "railway/turntable.svg");
    addRule("railway:roundhouse", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "railway/roundhouse.svg");
    addRule("railway:traverser", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "railway/traverser.svg");
    addRule("railway:wash", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "railway/wash.svg");
    addRule("railway:water_crane", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "railway/water_crane.svg");
    addRule("railway:ventilation_shaft", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "railway/ventilation_shaft.svg");
    // Start of the aeroway rows. In this block every row with an empty icon string passes scale
    // 10000 and every row with an icon path passes 100. addRule itself does not link the two, so
    // the pairing holds only because the arguments are written that way.
    addRule("aeroway:aerodrome", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("aeroway:apron", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "aeroway/apron.svg");
    addRule("aeroway:control_center", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("aeroway:gate", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("aeroway:hangar", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "aeroway/hangar.svg");
    addRule("aeroway:helipad", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("aeroway:heliport", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "aeroway/heliport.svg");
    addRule("aeroway:holding_position", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "aeroway/holding_position.svg");
    addRule("aeroway:navigationaid", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    // The key here is "airmark", not "aeroway", even though the row sits in the aeroway block. The
    // list keeps it at this position in call order.
    addRule("airmark:beacon", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("aeroway:parking_position", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("aeroway:runway", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "aeroway/runway.svg");
    addRule("aeroway:taxilane", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "aeroway/taxilane.svg");
    addRule("aeroway:taxiway", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "aeroway/taxiway.svg");
    addRule("aeroway:terminal", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("aeroway:tower", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("aeroway:windsock", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "aeroway/windsock.svg");
    addRule("aeroway:highway_strip", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    // Tag with non-ASCII text, visible flag 1, width 1, scale 1000 and an empty icon string.
    addRule("leisure:Задаётся пользователем", -16777216, -16777216, 1, 1, 3, 1, 1, 1000, 0, 0, "");
    // Start of the amenity:* point rows: layer 3, width 3, line style 1, and scale 100, 300, 500,
    // 1000 or 10000 depending on the tag. Several rows pass an empty icon string.
    addRule("amenity:bar", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "amenity/bar.svg");
    addRule("amenity:biergarten", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/biergarten.svg");
    addRule("amenity:cafe", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/cafe.svg");
    addRule("amenity:fast_food", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/fast_food.svg");
    // Empty icon string with scale 10000, like many later amenity rows without an icon path.
    addRule("amenity:food_court", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:ice_cream", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/ice_cream.svg");
    addRule("amenity:pub", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/pub.svg");
    addRule("amenity:restaurant", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/restaurant.svg");
    addRule("amenity:college", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/college.svg");
    addRule("amenity:driving_school", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/driving_school.svg");
    addRule("amenity:kindergarten", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/kindergarten.svg");
    addRule("amenity:language_school", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:library", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/library.svg");
    addRule("amenity:toy_library", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:training", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:music_school", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/music_school.svg");
    addRule("amenity:school", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/school.svg");
    addRule("amenity:university", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/university.svg");
    addRule("amenity:bicycle_parking", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "amenity/bicycle_parking.svg");
    addRule("amenity:bicycle_repair_station", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "amenity/bicycle_repair_station.svg");
    addRule("amenity:bicycle_rental", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "amenity/bicycle_rental.svg");
    addRule("amenity:boat_rental", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "amenity/boat_rental.svg");
    addRule("amenity:boat_sharing", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "amenity/boat_sharing.svg");
    addRule("amenity:bus_station", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/bus_station.svg");
    addRule("amenity:car_rental", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/car_rental.svg");
    addRule("amenity:car_sharing", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/car_sharing.svg");
    addRule("amenity:car_wash", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/car_wash.svg");
    addRule("amenity:compressed_air", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:vehicle_inspection", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "amenity/vehicle_inspection.svg");
    addRule("amenity:charging_station", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/charging_station.svg");
    addRule("amenity:ferry_terminal", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/ferry_terminal.svg");
    addRule("amenity:fuel", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/fuel.svg");
    addRule("amenity:grit_bin", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:motorcycle_parking", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/motorcycle_parking.svg");
    addRule("amenity:parking", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/parking.svg");
    addRule("amenity:parking_entrance", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "amenity/parking_entrance.svg");
    addRule("amenity:parking_space", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "amenity/parking_space.svg");
    addRule("amenity:taxi", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "amenity/taxi.svg");
    addRule("amenity:atm", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/atm.svg");
    addRule("amenity:bank", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/bank.svg");
    addRule("amenity:bureau_de_change", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "amenity/bureau_de_change.svg");
    addRule("amenity:baby_hatch", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "amenity/baby_hatch.svg");
    addRule("amenity:clinic", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/clinic.svg");
    addRule("amenity:dentist", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/dentist.svg");
    addRule("amenity:doctors", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/doctors.svg");
    addRule("amenity:hospital", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/hospital.svg");
    addRule("amenity:nursing_home", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/nursing_home.svg");
    addRule("amenity:pharmacy", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/pharmacy.svg");
    addRule("amenity:social_facility", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/social_facility.svg");
    addRule("amenity:veterinary", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/veterinary.svg");
    addRule("amenity:arts_centre", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/arts_centre.svg");
    addRule("amenity:brothel", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:casino", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "amenity/casino.svg");
    addRule("amenity:cinema", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/cinema.svg");
    addRule("amenity:community_centre", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/community_centre.svg");
    addRule("amenity:conference_centre", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/conference_centre.svg");
    addRule("amenity:events_venue", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:fountain", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/fountain.svg");
    // Empty icon string with scale 100, not 10000. In the amenity block an empty icon is not
    // always paired with a particular scale.
    addRule("amenity:gambling", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "");
    addRule("amenity:love_hotel", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:nightclub", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/nightclub.svg");
    addRule("amenity:planetarium", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/planetarium.svg");
    addRule("amenity:public_bookcase", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/public_bookcase.svg");
    addRule("amenity:social_centre", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:stripclub", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:studio", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/studio.svg");
    addRule("amenity:swingerclub", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:theatre", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/theatre.svg");
    addRule("amenity:courthouse", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/courthouse.svg");
    addRule("amenity:fire_station", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/fire_station.svg");
    addRule("amenity:police", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/police.svg");
    addRule("amenity:post_box", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/post_box.svg");
    addRule("amenity:post_depot", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:post_office", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/post_office.svg");
    addRule("amenity:prison", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/prison.svg");
    addRule("amenity:ranger_station", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    // Scale 1000 here, the largest scale passed by the amenity point rows that have an icon path.
    addRule("amenity:townhall", -16777216, -16777216, 1, 0, 3, 3, 1, 1000, 0, 0, "amenity/townhall.svg");
    addRule("amenity:bbq", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "amenity/bbq.svg");
    addRule("amenity:bench", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "amenity/bench.svg");
    addRule("amenity:dog_toilet", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:dressing_room", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:drinking_water", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "amenity/drinking_water.svg");
    addRule("amenity:give_box", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:mailroom", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:parcel_locker", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "amenity/parcel_locker.svg");
    addRule("amenity:shelter", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "amenity/shelter.svg");
    addRule("amenity:shower", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "amenity/shower.svg");
    addRule("amenity:telephone", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "amenity/telephone.svg");
    // From amenity:toilets to amenity:waste_disposal the rows with icon paths pass scale 200, and
    // amenity:waste_transfer_station returns to 10000 with an empty icon.
    addRule("amenity:toilets", -16777216, -16777216, 1, 0, 3, 3, 1, 200, 0, 0, "amenity/toilets.svg");
    addRule("amenity:water_point", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:watering_place", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:sanitary_dump_station", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:recycling", -16777216, -16777216, 1, 0, 3, 3, 1, 200, 0, 0, "amenity/recycling.svg");
    addRule("amenity:waste_basket", -16777216, -16777216, 1, 0, 3, 3, 1, 200, 0, 0, "amenity/waste_basket.svg");
    addRule("amenity:waste_disposal", -16777216, -16777216, 1, 0, 3, 3, 1, 200, 0, 0, "amenity/waste_disposal.svg");
    addRule("amenity:waste_transfer_station", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:animal_boarding", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:animal_breeding", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:animal_shelter", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/animal_shelter.svg");
    addRule("amenity:baking_oven", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:childcare", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:clock", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:crematorium", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/crematorium.svg");
    addRule("amenity:dive_centre", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:funeral_hall", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:grave_yard", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:hunting_stand", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "amenity/hunting_stand.svg");
    addRule("amenity:internet_cafe", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/internet_cafe.svg");
    addRule("amenity:kitchen", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:kneipp_water_cure", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:lounger", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:marketplace", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "amenity/marketplace.svg");
    addRule("amenity:monastery", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:photo_booth", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/photo_booth.svg");
    addRule("amenity:place_of_mourning", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:place_of_worship", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "amenity/place_of_worship.svg");
    addRule("amenity:public_bath", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "amenity/public_bath.svg");
    addRule("amenity:public_building", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "amenity/public_building.svg");
    addRule("amenity:refugee_site", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    addRule("amenity:vending_machine", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    // Tag with non-ASCII text, empty icon string and scale 10000. Apart from the tag it matches
    // amenity:vending_machine above.
    addRule("amenity:Задаётся пользователем", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    // Start of the emergency:* point rows. Scale varies through the block: 500 for the first two
    // rows, 100 for fire_extinguisher, 50 for the fire and water rows, then 500 again for
    // lifeguard_base.
    addRule("emergency:ambulance_station", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "emergency/ambulance_station.svg");
    addRule("emergency:defibrillator", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "emergency/defibrillator.svg");
    addRule("emergency:fire_extinguisher", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "emergency/fire_extinguisher.svg");
    addRule("emergency:fire_flapper", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "emergency/fire_flapper.svg");
    addRule("emergency:fire_hose", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "emergency/fire_hose.svg");
    addRule("emergency:fire_hydrant", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "emergency/fire_hydrant.svg");
    addRule("emergency:water_tank", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "emergency/water_tank.svg");
    addRule("emergency:fire_water_pond", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "emergency/fire_water_pond.svg");
    addRule("emergency:suction_point", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "emergency/suction_point.svg");
    addRule("emergency:lifeguard_base", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "emergency/lifeguard_base.svg");
    // Scale 10 from emergency:lifeguard_tower to emergency:ses_station, the smallest scale in the
    // emergency block; emergency:siren goes back to 50.
    addRule("emergency:lifeguard_tower", -16777216, -16777216, 1, 0, 3, 3, 1, 10, 0, 0, "emergency/lifeguard_tower.svg");
    addRule("emergency:lifeguard_platform", -16777216, -16777216, 1, 0, 3, 3, 1, 10, 0, 0, "emergency/lifeguard_platform.svg");
    addRule("emergency:lifeguard_place", -16777216, -16777216, 1, 0, 3, 3, 1, 10, 0, 0, "emergency/lifeguard_place.svg");
    addRule("emergency:life_ring", -16777216, -16777216, 1, 0, 3, 3, 1, 10, 0, 0, "emergency/life_ring.svg");
    addRule("emergency:assembly_point", -16777216, -16777216, 1, 0, 3, 3, 1, 10, 0, 0, "emergency/assembly_point.svg");
    addRule("emergency:access_point", -16777216, -16777216, 1, 0, 3, 3, 1, 10, 0, 0, "emergency/access_point.svg");
    addRule("emergency:ses_station", -16777216, -16777216, 1, 0, 3, 3, 1, 10, 0, 0, "emergency/ses_station.svg");
    addRule("emergency:siren", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "emergency/siren.svg");
    // Tag with non-ASCII text, empty icon string and scale 10000.
    addRule("emergency:По выбору пользователя", -16777216, -16777216, 1, 0, 3, 3, 1, 10000, 0, 0, "");
    // Start of the office:* point rows. They share layer 3, width 3 and line style 1 and carry an
    // icon path each; most pass scale 50.
    addRule("office:accountant", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/accountant.svg");
    addRule("office:administrative", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/administrative.svg");
    addRule("office:advertising_agency", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/advertising_agency.svg");
    addRule("office:architect", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/architect.svg");
    addRule("office:association", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/association.svg");
    addRule("office:chamber", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/chamber.svg");
    addRule("office:charity", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/charity.svg");
    addRule("office:company", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/company.svg");
    addRule("office:construction_company", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/construction_company.svg");
    addRule("office:consulting", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/consulting.svg");
    addRule("office:courier", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/courier.svg");
    addRule("office:coworking", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/coworking.svg");
    // office:diplomatic passes scale 500; the rows from office:educational_institution to
    // office:financial_advisor pass 100, office:forestry passes 500, and office:travel_agent later
    // passes 200.
    addRule("office:diplomatic", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "office/diplomatic.svg");
    addRule("office:educational_institution", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "office/educational_institution.svg");
    addRule("office:employment_agency", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "office/employment_agency.svg");
    addRule("office:energy_supplier", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "office/energy_supplier.svg");
    addRule("office:engineer", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "office/engineer.svg");
    addRule("office:estate_agent", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "office/estate_agent.svg");
    addRule("office:financial", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "office/financial.svg");
    addRule("office:financial_advisor", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "office/financial_advisor.svg");
    addRule("office:forestry", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "office/forestry.svg");
    addRule("office:foundation", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/foundation.svg");
    addRule("office:geodesist", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/geodesist.svg");
    addRule("office:government", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/government.svg");
    addRule("office:graphic_design", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/graphic_design.svg");
    addRule("office:guide", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/guide.svg");
    addRule("office:harbour_master", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/harbour_master.svg");
    addRule("office:insurance", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/insurance.svg");
    addRule("office:it", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/it.svg");
    addRule("office:lawyer", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/lawyer.svg");
    addRule("office:logistics", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/logistics.svg");
    addRule("office:moving_company", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/moving_company.svg");
    addRule("office:newspaper", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/newspaper.svg");
    addRule("office:ngo", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/ngo.svg");
    addRule("office:notary", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/notary.svg");
    addRule("office:politician", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/politician.svg");
    addRule("office:political_party", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/political_party.svg");
    addRule("office:property_management", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/property_management.svg");
    addRule("office:quango", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/quango.svg");
    addRule("office:religion", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/religion.svg");
    addRule("office:research", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/research.svg");
    addRule("office:security", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/security.svg");
    addRule("office:surveyor", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/surveyor.svg");
    addRule("office:tax_advisor", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/tax_advisor.svg");
    addRule("office:telecommunication", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/telecommunication.svg");
    addRule("office:therapist", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/therapist.svg");
    addRule("office:travel_agent", -16777216, -16777216, 1, 0, 3, 3, 1, 200, 0, 0, "office/travel_agent.svg");
    addRule("office:tutoring", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/tutoring.svg");
    addRule("office:union", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/union.svg");
    addRule("office:visa", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/visa.svg");
    addRule("office:water_utility", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/water_utility.svg");
    addRule("office:yes", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "office/yes.svg");
    // Start of the shop:* point rows. Most pass scale 50 with the same other numbers as the office
    // rows, so for these rules the tag and icon strings are the only fields that differ.
    addRule("shop:alcohol", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/alcohol.svg");
    addRule("shop:bakery", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/bakery.svg");
    addRule("shop:beverages", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/beverages.svg");
    addRule("shop:brewing_supplies", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/brewing_supplies.svg");
    addRule("shop:butcher", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/butcher.svg");
    addRule("shop:cheese", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/cheese.svg");
    addRule("shop:chocolate", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/chocolate.svg");
    addRule("shop:coffee", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/coffee.svg");
    addRule("shop:confectionery", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/confectionery.svg");
    addRule("shop:convenience", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/convenience.svg");
    addRule("shop:deli", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/deli.svg");
    addRule("shop:dairy", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/dairy.svg");
    addRule("shop:farm", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/farm.svg");
    addRule("shop:frozen_food", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/frozen_food.svg");
    addRule("shop:greengrocer", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/greengrocer.svg");
    addRule("shop:health_food", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/health_food.svg");
    addRule("shop:ice_cream", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/ice_cream.svg");
    addRule("shop:organic", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/organic.svg");
    addRule("shop:pasta", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/pasta.svg");
    addRule("shop:pastry", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/pastry.svg");
    addRule("shop:seafood", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/seafood.svg");
    addRule("shop:spices", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/spices.svg");
    addRule("shop:tea", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/tea.svg");
    addRule("shop:wine", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/wine.svg");
    addRule("shop:water", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/water.svg");
    addRule("shop:department_store", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/department_store.svg");
    addRule("shop:general", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/general.svg");
    addRule("shop:kiosk", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/kiosk.svg");
    // shop:mall passes scale 100 while the shop rows around it pass 50.
    addRule("shop:mall", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "shop/mall.svg");
    addRule("shop:supermarket", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/supermarket.svg");
    addRule("shop:wholesale", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/wholesale.svg");
    addRule("shop:baby_goods", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/baby_goods.svg");
    addRule("shop:bag", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/bag.svg");
    addRule("shop:boutique", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/boutique.svg");
    addRule("shop:clothes", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/clothes.svg");
    addRule("shop:fabric", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/fabric.svg");
    addRule("shop:fashion", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/fashion.svg");
    addRule("shop:fashion_accessories", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/fashion_accessories.svg");
    addRule("shop:jewelry", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/jewelry.svg");
    addRule("shop:leather", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/leather.svg");
    addRule("shop:sewing", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/sewing.svg");
    addRule("shop:shoes", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/shoes.svg");
    addRule("shop:tailor", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/tailor.svg");
    addRule("shop:watches", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/watches.svg");
    addRule("shop:wool", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/wool.svg");
    addRule("shop:charity", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/charity.svg");
    addRule("shop:second_hand", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/second_hand.svg");
    addRule("shop:variety_store", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/variety_store.svg");
    addRule("shop:beauty", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/beauty.svg");
    addRule("shop:chemist", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/chemist.svg");
    addRule("shop:cosmetics", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/cosmetics.svg");
    addRule("shop:drugstore", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/drugstore.svg");
    addRule("shop:erotic", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/erotic.svg");
    addRule("shop:hairdresser", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/hairdresser.svg");
    addRule("shop:hairdresser_supply", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/hairdresser_supply.svg");
    addRule("shop:hearing_aids", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/hearing_aids.svg");
    addRule("shop:herbalist", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/herbalist.svg");
    addRule("shop:massage", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/massage.svg");
    addRule("shop:medical_supply", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/medical_supply.svg");
    addRule("shop:nutrition_supplements", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/nutrition_supplements.svg");
    addRule("shop:optician", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/optician.svg");
    addRule("shop:perfumery", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/perfumery.svg");
    addRule("shop:tattoo", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/tattoo.svg");
    addRule("shop:agrarian", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/agrarian.svg");
    addRule("shop:appliance", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/appliance.svg");
    addRule("shop:bathroom_furnishing", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/bathroom_furnishing.svg");
    addRule("shop:doityourself", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/doityourself.svg");
    addRule("shop:electrical", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/electrical.svg");
    addRule("shop:energy", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/energy.svg");
    addRule("shop:fireplace", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/fireplace.svg");
    addRule("shop:florist", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/florist.svg");
    addRule("shop:garden_centre", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/garden_centre.svg");
    addRule("shop:garden_furniture", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/garden_furniture.svg");
    addRule("shop:gas", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/gas.svg");
    addRule("shop:glaziery", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/glaziery.svg");
    addRule("shop:groundskeeping", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/groundskeeping.svg");
    addRule("shop:hardware", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/hardware.svg");
    addRule("shop:houseware", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/houseware.svg");
    addRule("shop:locksmith", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/locksmith.svg");
    addRule("shop:security", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/security.svg");
    addRule("shop:trade", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/trade.svg");
    addRule("shop:windows", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/windows.svg");
    addRule("shop:antiques", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/antiques.svg");
    addRule("shop:bed", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/bed.svg");
    addRule("shop:candles", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/candles.svg");
    addRule("shop:carpet", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/carpet.svg");
    addRule("shop:curtain", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/curtain.svg");
    addRule("shop:doors", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/doors.svg");
    addRule("shop:flooring", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/flooring.svg");
    addRule("shop:furniture", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/furniture.svg");
    addRule("shop:household_linen", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/household_linen.svg");
    addRule("shop:interior_decoration", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/interior_decoration.svg");
    addRule("shop:kitchen", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/kitchen.svg");
    addRule("shop:lamps", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/lamps.svg");
    addRule("shop:lighting", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/lighting.svg");
    addRule("shop:tiles", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/tiles.svg");
    addRule("shop:window_blind", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/window_blind.svg");
    addRule("shop:computer", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/computer.svg");
    addRule("shop:electronics", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/electronics.svg");
    addRule("shop:hifi", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/hifi.svg");
    addRule("shop:mobile_phone", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/mobile_phone.svg");
    addRule("shop:radiotechnics", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/radiotechnics.svg");
    addRule("shop:vacuum_cleaner", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/vacuum_cleaner.svg");
    addRule("shop:atv", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/atv.svg");
    addRule("shop:bicycle", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/bicycle.svg");
    addRule("shop:boat", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/boat.svg");
    // From shop:car to shop:jetski the rows pass scale 100, and shop:military_surplus returns to
    // 50.
    addRule("shop:car", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "shop/car.svg");
    addRule("shop:car_repair", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "shop/car_repair.svg");
    addRule("shop:car_parts", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "shop/car_parts.svg");
    addRule("shop:caravan", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "shop/caravan.svg");
    addRule("shop:fuel", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "shop/fuel.svg");
    addRule("shop:fishing", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "shop/fishing.svg");
    addRule("shop:golf", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "shop/golf.svg");
    addRule("shop:hunting", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "shop/hunting.svg");
    addRule("shop:jetski", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "shop/jetski.svg");
    addRule("shop:military_surplus", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/military_surplus.svg");
    addRule("shop:motorcycle", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/motorcycle.svg");
    addRule("shop:outdoor", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/outdoor.svg");
    addRule("shop:scuba_diving", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/scuba_diving.svg");
    addRule("shop:ski", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/ski.svg");
    addRule("shop:snowmobile", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/snowmobile.svg");
    addRule("shop:sports", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/sports.svg");
    addRule("shop:swimming_pool", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/swimming_pool.svg");
    addRule("shop:trailer", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/trailer.svg");
    addRule("shop:tyres", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/tyres.svg");
    addRule("shop:art", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/art.svg");
    addRule("shop:camera", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/camera.svg");
    addRule("shop:collector", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/collector.svg");
    addRule("shop:craft", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/craft.svg");
    addRule("shop:frame", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/frame.svg");
    addRule("shop:games", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/games.svg");
    addRule("shop:model", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/model.svg");
    addRule("shop:music", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/music.svg");
    addRule("shop:musical_instrument", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/musical_instrument.svg");
    addRule("shop:photo", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/photo.svg");
    addRule("shop:trophy", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/trophy.svg");
    addRule("shop:video", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/video.svg");
    addRule("shop:video_games", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/video_games.svg");
    addRule("shop:anime", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/anime.svg");
    addRule("shop:books", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/books.svg");
    addRule("shop:gift", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/gift.svg");
    addRule("shop:lottery", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/lottery.svg");
    addRule("shop:newsagent", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/newsagent.svg");
    addRule("shop:stationery", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/stationery.svg");
    addRule("shop:ticket", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/ticket.svg");
    addRule("shop:bookmaker", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/bookmaker.svg");
    addRule("shop:cannabis", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/cannabis.svg");
    addRule("shop:copyshop", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/copyshop.svg");
    addRule("shop:dry_cleaning", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/dry_cleaning.svg");
    addRule("shop:e-cigarette", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/e-cigarette.svg");
    addRule("shop:funeral_directors", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/funeral_directors.svg");
    addRule("shop:insurance", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/insurance.svg");
    addRule("shop:laundry", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/laundry.svg");
    addRule("shop:money_lender", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/money_lender.svg");
    addRule("shop:outpost", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/outpost.svg");
    addRule("shop:party", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/party.svg");
    addRule("shop:pawnbroker", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/pawnbroker.svg");
    addRule("shop:pest_control", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/pest_control.svg");
    addRule("shop:pet", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/pet.svg");
    addRule("shop:pet_grooming", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/pet_grooming.svg");
    addRule("shop:pyrotechnics", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/pyrotechnics.svg");
    addRule("shop:religion", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/religion.svg");
    addRule("shop:storage_rental", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/storage_rental.svg");
    addRule("shop:tobacco", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/tobacco.svg");
    addRule("shop:toys", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/toys.svg");
    addRule("shop:travel_agency", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/travel_agency.svg");
    addRule("shop:weapons", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/weapons.svg");
    addRule("shop:vacant", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/vacant.svg");
    addRule("shop:yes", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/yes.svg");
    // Tag and icon path contain a space. addRule stores both strings unchanged, with no trimming
    // or escaping.
    addRule("shop:user defined", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "shop/user defined.svg");
    // Start of the craft:* point rows. They all pass scale 50, layer 3, width 3, line style 1 and
    // an icon path.
    addRule("craft:agricultural_engines", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/agricultural_engines.svg");
    addRule("craft:bakery", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/bakery.svg");
    addRule("craft:basket_maker", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/basket_maker.svg");
    addRule("craft:beekeeper", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/beekeeper.svg");
    addRule("craft:blacksmith", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/blacksmith.svg");
    addRule("craft:boatbuilder", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/boatbuilder.svg");
    addRule("craft:bookbinder", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/bookbinder.svg");
    addRule("craft:brewery", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/brewery.svg");
    addRule("craft:builder", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/builder.svg");
    addRule("craft:carpenter", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/carpenter.svg");
    addRule("craft:carpet_layer", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/carpet_layer.svg");
    addRule("craft:caterer", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/caterer.svg");
    addRule("craft:chimney_sweeper", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/chimney_sweeper.svg");
    addRule("craft:clockmaker", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/clockmaker.svg");
    addRule("craft:confectionery", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/confectionery.svg");
    addRule("craft:distillery", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/distillery.svg");
    addRule("craft:dressmaker", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/dressmaker.svg");
    addRule("craft:electrician", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/electrician.svg");
    addRule("craft:floorer", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/floorer.svg");
    addRule("craft:gardener", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/gardener.svg");
    addRule("craft:glaziery", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/glaziery.svg");
    addRule("craft:handicraft", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/handicraft.svg");
    addRule("craft:hvac", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/hvac.svg");
    addRule("craft:insulation", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/insulation.svg");
    addRule("craft:jeweller", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/jeweller.svg");
    addRule("craft:key_cutter", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/key_cutter.svg");
    addRule("craft:locksmith", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/locksmith.svg");
    addRule("craft:metal_construction", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/metal_construction.svg");
    addRule("craft:optician", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/optician.svg");
    addRule("craft:painter", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/painter.svg");
    addRule("craft:parquet_layer", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/parquet_layer.svg");
    addRule("craft:photographer", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/photographer.svg");
    addRule("craft:photographic_laboratory", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/photographic_laboratory.svg");
    addRule("craft:piano_tuner", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/piano_tuner.svg");
    addRule("craft:plasterer", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/plasterer.svg");
    addRule("craft:plumber", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/plumber.svg");
    addRule("craft:pottery", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/pottery.svg");
    addRule("craft:rigger", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/rigger.svg");
    addRule("craft:roofer", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/roofer.svg");
    addRule("craft:saddler", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/saddler.svg");
    addRule("craft:sailmaker", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/sailmaker.svg");
    addRule("craft:sawmill", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/sawmill.svg");
    addRule("craft:scaffolder", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/scaffolder.svg");
    addRule("craft:sculptor", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/sculptor.svg");
    addRule("craft:shoemaker", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/shoemaker.svg");
    addRule("craft:stand_builder", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/stand_builder.svg");
    addRule("craft:stonemason", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/stonemason.svg");
    addRule("craft:stove_fitter", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/stove_fitter.svg");
    addRule("craft:sun_protection", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/sun_protection.svg");
    addRule("craft:tailor", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/tailor.svg");
    addRule("craft:tiler", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/tiler.svg");
    addRule("craft:tinsmith", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/tinsmith.svg");
    addRule("craft:turner", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/turner.svg");
    addRule("craft:upholsterer", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/upholsterer.svg");
    addRule("craft:watchmaker", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/watchmaker.svg");
    addRule("craft:window_construction", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/window_construction.svg");
    addRule("craft:winery", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/winery.svg");
    // Tag and icon path with non-ASCII text and a space, stored verbatim like the user-defined
    // shop row above.
    addRule("craft:Своё значение", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "craft/Своё значение.svg");
    // Start of the tourism:* point rows. They pass scale 50 up to tourism:gallery, 300 from
    // tourism:guest_house to tourism:motel, and 100 from tourism:museum to tourism:yes.
    addRule("tourism:alpine_hut", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "tourism/alpine_hut.svg");
    addRule("tourism:apartment", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "tourism/apartment.svg");
    addRule("tourism:aquarium", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "tourism/aquarium.svg");
    addRule("tourism:artwork", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "tourism/artwork.svg");
    addRule("tourism:attraction", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "tourism/attraction.svg");
    addRule("tourism:camp_pitch", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "tourism/camp_pitch.svg");
    addRule("tourism:camp_site", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "tourism/camp_site.svg");
    addRule("tourism:caravan_site", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "tourism/caravan_site.svg");
    addRule("tourism:chalet", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "tourism/chalet.svg");
    addRule("tourism:gallery", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "tourism/gallery.svg");
    addRule("tourism:guest_house", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "tourism/guest_house.svg");
    addRule("tourism:hostel", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "tourism/hostel.svg");
    addRule("tourism:hotel", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "tourism/hotel.svg");
    addRule("tourism:information", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "tourism/information.svg");
    addRule("tourism:motel", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "tourism/motel.svg");
    addRule("tourism:museum", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "tourism/museum.svg");
    addRule("tourism:picnic_site", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "tourism/picnic_site.svg");
    addRule("tourism:theme_park", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "tourism/theme_park.svg");
    addRule("tourism:viewpoint", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "tourism/viewpoint.svg");
    addRule("tourism:wilderness_hut", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "tourism/wilderness_hut.svg");
    addRule("tourism:zoo", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "tourism/zoo.svg");
    addRule("tourism:yes", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "tourism/yes.svg");
    // Start of the historic:* point rows. They pass scale 100 up to historic:gallows, 300 from
    // historic:highwater_mark to historic:shieling, and mostly 50 after that.
    addRule("historic:aircraft", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "historic/aircraft.svg");
    addRule("historic:anchor", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "historic/anchor.svg");
    addRule("historic:aqueduct", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "historic/aqueduct.svg");
    addRule("historic:archaeological_site", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "historic/archaeological_site.svg");
    addRule("historic:battlefield", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "historic/battlefield.svg");
    addRule("historic:bomb_crater", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "historic/bomb_crater.svg");
    addRule("historic:boundary_stone", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "historic/boundary_stone.svg");
    addRule("historic:building", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "historic/building.svg");
    addRule("historic:cannon", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "historic/cannon.svg");
    addRule("historic:castle", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "historic/castle.svg");
    addRule("historic:castle_wall", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "historic/castle_wall.svg");
    addRule("historic:cattle_crush", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "historic/cattle_crush.svg");
    addRule("historic:charcoal_pile", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "historic/charcoal_pile.svg");
    addRule("historic:church", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "historic/church.svg");
    addRule("historic:city_gate", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "historic/city_gate.svg");
    addRule("historic:citywalls", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "historic/citywalls.svg");
    addRule("historic:creamery", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "historic/creamery.svg");
    addRule("historic:district", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "historic/district.svg");
    addRule("historic:farm", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "historic/farm.svg");
    addRule("historic:fort", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "historic/fort.svg");
    addRule("historic:gallows", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "historic/gallows.svg");
    addRule("historic:highwater_mark", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "historic/highwater_mark.svg");
    addRule("historic:locomotive", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "historic/locomotive.svg");
    addRule("historic:manor", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "historic/manor.svg");
    addRule("historic:memorial", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "historic/memorial.svg");
    addRule("historic:milestone", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "historic/milestone.svg");
    addRule("historic:monastery", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "historic/monastery.svg");
    addRule("historic:monument", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "historic/monument.svg");
    addRule("historic:ogham_stone", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "historic/ogham_stone.svg");
    addRule("historic:optical_telegraph", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "historic/optical_telegraph.svg");
    addRule("historic:pa", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "historic/pa.svg");
    addRule("historic:pillory", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "historic/pillory.svg");
    addRule("historic:railway_car", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "historic/railway_car.svg");
    addRule("historic:road", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "historic/road.svg");
    addRule("historic:ruins", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "historic/ruins.svg");
    addRule("historic:rune_stone", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "historic/rune_stone.svg");
    addRule("historic:shieling", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "historic/shieling.svg");
    addRule("historic:ship", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "historic/ship.svg");
    addRule("historic:stone", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "historic/stone.svg");
    addRule("historic:tank", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "historic/tank.svg");
    addRule("historic:tomb", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "historic/tomb.svg");
    addRule("historic:tower", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "historic/tower.svg");
    addRule("historic:vehicle", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "historic/vehicle.svg");
    addRule("historic:wayside_cross", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "historic/wayside_cross.svg");
    // historic:wayside_shrine passes scale 300 between rows that pass 50.
    addRule("historic:wayside_shrine", -16777216, -16777216, 1, 0, 3, 3, 1, 300, 0, 0, "historic/wayside_shrine.svg");
    addRule("historic:wreck", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "historic/wreck.svg");
    addRule("historic:yes", -16777216, -16777216, 1, 0, 3, 3, 1, 50, 0, 0, "historic/yes.svg");
    // Tag with non-ASCII text, width 1, scale 10000 and an empty icon string. It is separate from
    // the landuse:* area rows added near the start.
    addRule("landuse:Задаётся пользователем", -16777216, -16777216, 1, 0, 3, 1, 1, 10000, 0, 0, "");
    // Start of the military:* rows. In this block the rows passing visible flag 1 (ammunition,
    // launchpad, naval_base, training_area and the last one) are the ones with an empty icon
    // string. Every row passing flag 0 has an icon path.
    addRule("military:airfield", -16777216, -16777216, 1, 0, 3, 1, 1, 2000, 0, 0, "military/airfield.svg");
    // Visible flag 1 with an empty icon string, width 1 and scale 1000; the stored rule is
    // labelled and visible.
    addRule("military:ammunition", -16777216, -16777216, 1, 1, 3, 1, 1, 1000, 0, 0, "");
    addRule("military:barracks", -16777216, -16777216, 1, 0, 3, 3, 1, 100, 0, 0, "military/barracks.svg");
    addRule("military:bunker", -16777216, -16777216, 1, 0, 3, 2, 1, 1000, 0, 0, "military/bunker.svg");
    addRule("military:checkpoint", -16777216, -16777216, 1, 0, 3, 2, 1, 500, 0, 0, "military/checkpoint.svg");
    // military:danger_area has its own fill int and scale 20000, the largest in the military
    // block.
    addRule("military:danger_area", -794405, -16777216, 1, 0, 3, 1, 1, 20000, 0, 0, "military/danger_area.svg");
    addRule("military:launchpad", -16777216, -16777216, 1, 1, 3, 1, 1, 1000, 0, 0, "");
    addRule("military:naval_base", -16777216, -16777216, 1, 1, 3, 1, 1, 1000, 0, 0, "");
    addRule("military:nuclear_explosion_site", -16777216, -16777216, 1, 0, 3, 1, 1, 2000, 0, 0, "military/nuclear_explosion_site.svg");
    addRule("military:obstacle_course", -16777216, -16777216, 1, 0, 3, 3, 1, 500, 0, 0, "military/obstacle_course.svg");
    addRule("military:office", -16777216, -16777216, 1, 0, 3, 2, 1, 2000, 0, 0, "military/office.svg");
    // Fill and stroke are the same int here. Width 2, scale 1000 and an icon path.
    addRule("military:range", -4144960, -4144960, 1, 0, 3, 2, 1, 1000, 0, 0, "military/range.svg");
    addRule("military:training_area", -16777216, -16777216, 1, 1, 3, 1, 1, 1000, 0, 0, "");
    // military:trench has its own fill and stroke pair, width 3 and scale 200.
    addRule("military:trench", -4144960, -9079435, 1, 0, 3, 3, 1, 200, 0, 0, "military/trench.svg");
    // Tag with non-ASCII text, visible flag 1, width 1, scale 1000 and an empty icon string.
    addRule("military:Определяется пользователем", -16777216, -16777216, 1, 1, 3, 1, 1, 1000, 0, 0, "");
    // Start of the administrative:boundary rows, where the tag ends in a level number. Only level
    // 1 passes width 2; levels 2 to 11 pass width 0, which addRule stores as 0 because it checks
    // no range.
    addRule("administrative:boundary:1", -8355840, -6619136, 1, 0, 2, 2, 1, 10000,
        0, 0, "");
    // Width 0 is stored unchanged. Label flag 1 and visible flag 0 give labelled true and visible
    // false.
    addRule("administrative:boundary:2", -65536, -6619136, 1, 0, 2, 0, 1, 10000,
        0, 0, "");
    // Visible flag 1 from level 3 to level 7, so those rules store visible true; levels 2 and 8
    // pass 0.
    addRule("administrative:boundary:3", -8388353, -65536, 1, 1, 2, 0, 1, 10000,
        0, 0, "");
    addRule("administrative:boundary:4", -8355712, -16711936, 1, 1, 2, 0, 1, 10000,
        0, 0, "");
    addRule("administrative:boundary:5", -32768, -6619136, 1, 1, 2, 0, 1, 10000,
        0, 0, "");
    addRule("administrative:boundary:6", -16711808, -6619136, 1, 1, 2, 0, 1, 10000,
        0, 0, "");
    addRule("administrative:boundary:7", -16744448, -16757248, 1, 1, 2, 0, 1, 10000,
        0, 0, "");
    addRule("administrative:boundary:8", -12550016, -16757248, 1, 0, 2, 0, 1, 10000,
        0, 0, "");
    // Label flag 0 here, unlike the boundary rows around it, so this rule stores labelled false.
    // Visible flag 1 gives visible true, and layer 1 replaces the layer 2 of levels 1 to 8.
    addRule("administrative:boundary:9", -32576, -16757248, 0, 1, 1, 0, 1, 10000,
        0, 0, "");
    // Level 11 is added before level 10, so in rules the "11" tag comes first. Any code walking
    // the list by index meets them in that order, and nothing here sorts them by number.
    addRule("administrative:boundary:11", -16777056, -16777216, 1, 1, 1, 0, 1, 10000,
        0, 0, "");
    addRule("administrative:boundary:10", -16776961, -16777061, 1, 1, 1, 0, 1, 10000,
        0, 0, "");
    // Start of the place:* rows: layer 3, icon paths, and scales from 400 to 1000.
    addRule("place:city", -128, -16777216, 1, 0, 3, 1, 1, 1000, 0, 0, "place/city.svg");
    addRule("place:town", -256, -16777216, 1, 0, 3, 3, 1, 600, 0, 0, "place/town.svg");
    // Line style 150 is not 10, so addRule keeps it as 150. Width 2 and scale 500 are copied.
    addRule("place:village", -65536, -65536, 1, 0, 3, 2, 150, 500, 0, 0, "place/village.svg");
    addRule("place:hamlet", -65536, -65536, 1, 0, 3, 3, 1, 400, 0, 0, "place/hamlet.svg");
    // Last call of the constructor, so this rule is the final entry in rules. Line style 150 is
    // kept, width is 1, and the tag and icon strings are stored as written.
    addRule("place:suburd", -256, -16777216, 1, 0, 3, 1, 150, 500, 0, 0, "place/suburd.svg");
}

  /**
   * Builds one StyleRule from positional arguments and appends it to rules. Each call creates a
   * new StyleRule, so rules never share a StyleRule instance and later changes to one rule's
   * fields leave the others as they were. The method is public, so rules can be added after the
   * constructor has run. No argument is validated: a null tag or icon is stored as null, and any
   * int is accepted for layer, width and scale.
   */
  public void addRule(String tag, int fillColor, int strokeColor, int labelFlag,
      int visibleFlag, int layer, int width, int lineStyle, int scale,
      int padding, int spare, String icon) {
    // A new StyleRule starts with labelled and visible true and every other field at its Java
    // default; the assignments below overwrite all of them.
    StyleRule rule = new StyleRule();
    // The stored colour is the result of Scene.normalizeArgb, not the literal passed in, so
    // comparing a rule's fillColor with a raw argument from the constructor can fail even for the
    // same row.
    rule.fillColor = Scene.normalizeArgb(fillColor);
    // Normalised separately from the fill, so rows that pass equal fill and stroke ints go through
    // two independent calls.
    rule.strokeColor = Scene.normalizeArgb(strokeColor);
    // a line style of 10 is stored as 1
    rule.lineStyle = lineStyle == 10 ? 1 : lineStyle;
    // Copied as is; scale values such as 5, 30 and 50000 all pass through untouched.
    rule.scale = scale;
    rule.width = width;
    // The tag is stored exactly as passed, with no trimming, case change or check against tags
    // already in the list.
    rule.tag = tag;
    rule.layer = layer;
    // Only 1 becomes true. A label flag of 0, or any other value such as 2, stores labelled false.
    rule.labelled = labelFlag == 1;
    // Same rule as the label flag: exactly 1 gives true, and anything else, 0 included, gives
    // false.
    rule.visible = visibleFlag == 1;
    // The icon string is kept as given, whether it holds a relative path or is empty.
    rule.icon = icon;
    // Appended at the end, so list order matches call order. A repeated tag adds a second entry
    // rather than replacing the first.
    rules.add(rule);
  }

  /**
   * Holds one tag's style values. Being a static nested class, its instances keep no reference to
   * the StyleTable that created them. All fields are public and mutable, so code holding a rule
   * from rules can change it in place.
   */
  public static class StyleRule {
    /**
     * The full tag string, such as "natural:wood" or "administrative:boundary:4"; addRule does not
     * split it into key and value.
     */
    public String tag;
    /**
     * Set by addRule to the value Scene.normalizeArgb returns for the fill argument.
     */
    public int fillColor;
    /**
     * Set by addRule to the value Scene.normalizeArgb returns for the stroke argument.
     */
    public int strokeColor;
    /**
     * Layer number as passed to addRule; the constructor uses values from 0 to 3.
     */
    public int layer;
    /**
     * Line style after addRule's rewrite: an argument of 10 is stored as 1, and 31, 50 and 150 are
     * kept as given.
     */
    public int lineStyle;
    /**
     * Width as passed, with no range check; the boundary rows store 0.
     */
    public int width;
    /**
     * Scale as passed; constructor values run from 5 up to 50000.
     */
    public int scale;
    /**
     * Icon path string as passed, such as "shop/bakery.svg", or an empty string.
     */
    public String icon;
    /**
     * Defaults to true, but addRule always overwrites it, so the default matters only for rules
     * built without addRule.
     */
    public boolean labelled = true;
    /**
     * Defaults to true and is always overwritten by addRule, which stores true only for a visible
     * flag of 1.
     */
    public boolean visible = true;
  }
}
