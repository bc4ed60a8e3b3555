package nlk.code;

/**
 * The words and names shared by the ontology editing, import and export
 * code: the linking phrases that stand for OWL vocabulary, the restriction
 * keywords written on the lines of a property's linking phrase, the number
 * words of cardinalities, the literal types and the well-known name spaces.
 */
public class Constants
{
	/**
	 * One-line linking phrases that stand for a vocabulary property of their
	 * own, e.g. "Dog - are - Animal" for rdfs:subClassOf.
	 */
	public static final String[] SIMPLE_PROPERTIES = {
		"are", "is a", "same as", "same class as", "subproperty of",
		"same property as", "exact opposite of", "inverse of",
		"different from", "cannot be" };

	/**
	 * Keywords on the second line of a property's linking phrase that make a
	 * value restriction: "must be" (all values from), "can be" (some values
	 * from) and "must be exactly" (has value).
	 */
	public static final String[] NONCARDRESTR_ON_PROPERTIES = {
		"must be", "can be", "must be exactly" };

	/**
	 * Keywords on the second line of a property's linking phrase that make a
	 * cardinality restriction, followed by the count.
	 */
	public static final String[] CARDRESTR_ON_PROPERTIES = {
		"exactly", "at least", "at most" };

	/**
	 * The words for 0 to 9; a word's value is its position.
	 */
	public static final String[] TXTDIGITS = {
		"zero", "one", "two", "three", "four",
		"five", "six", "seven", "eight", "nine" };

	/**
	 * The type tags that mark a node as a literal of that datatype.
	 */
	public static final String[] LITERAL_TYPES = {
		"rdfs:Literal", "xsd:string", "xsd:normalizedString",
		"xsd:boolean", "xsd:decimal", "xsd:float", "xsd:double",
		"xsd:integer", "xsd:positiveInteger", "xsd:negativeInteger",
		"xsd:nonPositiveInteger", "xsd:nonNegativeInteger",
		"xsd:long", "xsd:int", "xsd:short", "xsd:byte",
		"xsd:unsignedLong", "xsd:unsignedInt", "xsd:unsignedShort",
		"xsd:unsignedByte", "xsd:hexBinary", "xsd:base64Binary",
		"xsd:dateTime", "xsd:time", "xsd:date", "xsd:gYearMonth",
		"xsd:gYear", "xsd:gMonthDay", "xsd:gDay", "xsd:gMonth",
		"xsd:anyURI", "xsd:token", "xsd:language", "xsd:NMTOKEN",
		"xsd:Name", "xsd:NCName" };

	/**
	 * Name spaces of the basic vocabularies, each row {namespace URI,
	 * prefix}. They define vocabulary only and have no ontology to load.
	 * Each URI ends in '#', as the name space tables expect.
	 */
	public static final String[][] WELL_KNOWN_NSPREFIXES = {
		{ "http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf" },
		{ "http://www.w3.org/2000/01/rdf-schema#", "rdfs" },
		{ "http://www.w3.org/2002/07/owl#", "owl" },
		{ "http://www.w3.org/2001/XMLSchema#", "xsd" } };
}
