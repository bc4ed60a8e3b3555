package nlk.util.taxonomy;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.util.CMapGraphUtils;

public class TopologicalTaxonomy {
	/**
	 * Debug output is switched on with the system property debug.topological.taxonomy=true.
	 */
	private static final boolean DEBUG = Boolean.parseBoolean(System.getProperty("debug.topological.taxonomy", "false"));
	
	/**
	 * Matches labels that are empty, whitespace only, or wrapped in question marks. "??" and "? x
	 * ?" match, but a lone "?" does not, since two '?' are required. DOTALL lets the middle span
	 * line breaks.
	 */
	private static final Pattern EMPTY_LPHRASE_PATTERN = Pattern.compile("(\\s*\\?+.*\\?+\\s*)|(^\\s*$)", Pattern.DOTALL);

	public static final int MIN_NUM_CONCEPTS_FOR_CMAP = 4;
	public static final int MAX_CONCEPT_SIZE = 9999;

	public static final float LEVEL_0_LPHRASE_RATIO_THRESHOLD 		= 0.0F;
	
	public static final float LEVEL_1_LPHRASE_RATIO_THRESHOLD 			= 0.5F;
	public static final float LEVEL_1_CONCEPT_LABEL_SIZES_FACTOR 		= 0.5F;
	
	public static final float LEVEL_2_LPHRASE_RATIO_THRESHOLD 		= 0.5F;
	public static final int LEVEL_2_BRANCHING_THRESHOLD 			= 2;
	public static final int LEVEL_2_LOOP_LENGTH_THRESHOLD 			= 2;

	public static final float LEVEL_3_LPHRASE_RATIO_THRESHOLD 		= 1.0F;
	public static final int LEVEL_3_BRANCHING_THRESHOLD 			= 3;
	public static final int LEVEL_3_HIERARCHY_DEPTH_THRESHOLD 		= 3;
	public static final int LEVEL_3_LOOP_LENGTH_THRESHOLD 			= 3;
	
	public static final int LEVEL_4_BRANCHING_THRESHOLD 			= 5;
	public static final int LEVEL_4_HIERARCHY_DEPTH_THRESHOLD 		= 3;
	public static final int LEVEL_4_LOOP_LENGTH_THRESHOLD 			= 4;
	
	public static final int LEVEL_5_BRANCHING_THRESHOLD 			= 5;
	public static final int LEVEL_5_HIERARCHY_DEPTH_THRESHOLD 		= 3;
	public static final int LEVEL_5_CROSSLINKS_THRESHOLD 			= 1;
	public static final int LEVEL_5_LOOP_LENGTH_THRESHOLD 			= 5;
	
	public static final int LEVEL_6_BRANCHING_THRESHOLD 			= 7;
	public static final int LEVEL_6_HIERARCHY_DEPTH_THRESHOLD 		= 3;
	public static final int LEVEL_6_CROSSLINKS_THRESHOLD 			= 3;
	public static final int LEVEL_6_LOOP_LENGTH_THRESHOLD 			= 5;

	private static final int MAX_CHECK_HIERARCHY_DEPTH 	= 3;
	private static final int MAX_CHECK_CROSSLINK_COUNT 	= 3;
	private static final int MAX_CHECK_LOOP_LENGTH 		= 5;
	
	public static final float TOPOLOGICAL_TAXONOMY_VERSION_1 = 1.0F;
	
	public static final int NO_LEVEL = 0;
	
	public static final String TOPOLOGICAL_TAXONOMY_LEVEL_KEY = "topological.taxonomy.level.value";
	public static final String TOPOLOGICAL_TAXONOMY_ALGORITHM_VERSION_KEY = "topological.taxonomy.alg.version";
	
	public static final String CMAP_MAX_HIERARCHY_DEPTH_KEY = "cmap.max.hierarchy.depth";
	public static final String CMAP_MAX_LOOP_LENGTH_KEY = "cmap.max.loop.length";
	public static final String CMAP_BRANCHING_LEVEL_KEY = "cmap.branching.level";
	public static final String CMAP_CONVERGENCE_LEVEL_KEY = "cmap.convergence.level";
	public static final String CMAP_CROSSLINK_COUNT_KEY = "cmap.crosslink.count";
	
	private static final String CONCEPT_DIRECT_ANCESTORS_KEY 	= "CONCEPT_DIRECT_ANCESTORS";
	private static final String CONCEPT_ALL_ANCESTORS_KEY 		= "CONCEPT_ALL_ANCESTORS";
	
	private static final String CONCEPT_WORD_SEPARATORS = ".,;:- \t\n";

	
	/**
	 * Gets a feature table (key,value) for the topological taxonomy algorithm.
	 * @param cmap ConceptMap
	 * @return feature (key,value) table
	 * 
	 */
	public static Hashtable<String,String> getFeatureTable(ConceptMap cmap) {
		Hashtable<String,String> resultFeatureTable = new Hashtable<String,String>(10);
		// getLevel fills the table as it goes. Only the features computed before it returns are
		// present; a map stopped below level 1 gets no branching or loop keys.
		resultFeatureTable.put(TOPOLOGICAL_TAXONOMY_LEVEL_KEY, 
				Integer.toString(getLevel(cmap, resultFeatureTable)));
		
		 resultFeatureTable.put(TOPOLOGICAL_TAXONOMY_ALGORITHM_VERSION_KEY, 
				Float.toString(getVersion()));
		
		return resultFeatureTable;
	}
	
	/**
	 * Returns the level of quality of a cmap based on a topological taxonomy
	 * @param cmap ConceptMap
	 * @return int - topological.taxonomy.level.value
	 */
	
	public static int getLevel(ConceptMap cmap) {
		return getLevel(cmap, null);
	}
	
	/**
	 * Returns the level of quality of a cmap based on a topological taxonomy
	 * @param cmap ConceptMap
	 * @param resultFeatureTable Hashtable<String,String> result of additional features measurements
	 * @return int - topological.taxonomy.level.value
	 */
	
	public static int getLevel(ConceptMap cmap, Hashtable<String,String> resultFeatureTable) {
		int resultLevel = 0;
		int branchingLevel 	= 0;
		int convergenceLevel = 0;
		float linkingPhraseQuality = 0.0f;
		int hierarchyDepth			= 0;
		int loopLength				= 0;
		int crossLinkCount			= 0;
		Vector<Concept> rootConcepts = null;
		

		// -----------------------------------------------------
		// Has a minimum of 4 concepts
		// 	-> "else return level 0 if below this range"
		// -----------------------------------------------------
		if(cmap.getNumConcepts() < MIN_NUM_CONCEPTS_FOR_CMAP) return resultLevel;
	
		// -----------------------------------------------------
		// the linking phrase ratio must be defined
		//  (the map has connections)
		// -----------------------------------------------------
		linkingPhraseQuality = getLinkingPhraseRatio(cmap);
		// The threshold is 0, so any defined ratio passes this check. Only the NaN from a map
		// without connections is turned away.
		if(linkingPhraseQuality >= LEVEL_0_LPHRASE_RATIO_THRESHOLD) {
			resultLevel = NO_LEVEL; // a map passing the level k checks is of level k, 0 to 6
		} else return resultLevel;
		
		// ------------------------------------------------------
		//	find  concept's label sizes
		// ------------------------------------------------------
		int[] conceptLabelSizes = calculateConceptLabelSizes(cmap);
		
		// -----------------------------------------------------
		// at least 1/2 concepts are  <= MAX_CONCEPT_SIZE words
		// AND at least 1/2  linking phrases are labeled.
		//  -> "is too big / not sufficiently well labeled"
		// -----------------------------------------------------
		if((conceptLabelSizes[(int)(LEVEL_1_CONCEPT_LABEL_SIZES_FACTOR*conceptLabelSizes.length)] > MAX_CONCEPT_SIZE)
		 ||(linkingPhraseQuality < LEVEL_1_LPHRASE_RATIO_THRESHOLD)) {
			return resultLevel;
		}
		
		resultLevel++;
		
		// -----------------------------------------------------
		// no concept label has more than MAX_CONCEPT_SIZE words
		// -----------------------------------------------------
		if(conceptLabelSizes != null && conceptLabelSizes.length > 0) {
			// After sorting, the last entry is the largest label size.
			if(conceptLabelSizes[conceptLabelSizes.length-1] > MAX_CONCEPT_SIZE) {
				return resultLevel;
			}
		}

		//calculate the cmap levels of branching and loop length
		loopLength 		= calculateLoopLenght(cmap);
		if(resultFeatureTable != null) resultFeatureTable.put(CMAP_MAX_LOOP_LENGTH_KEY, Integer.toString(loopLength));
		branchingLevel 	= calculateBranchingLevel(cmap, resultFeatureTable);

		// -----------------------------------------------------
		// at least 1/2  linking phases
		// AND 	( at least a level of branching ("x")
		// 			OR at least a loop ("y") )
		// "can start to be considered as a Level 2 cmap"
		// -----------------------------------------------------
		if( (branchingLevel < LEVEL_2_BRANCHING_THRESHOLD && loopLength < LEVEL_2_LOOP_LENGTH_THRESHOLD) 
			|| (linkingPhraseQuality < LEVEL_2_LPHRASE_RATIO_THRESHOLD) ) {
			return resultLevel;
		}
			
		resultLevel++;
		
		// -----------------------------------------------------
		// no oversized concept label
		// AND no missing linking phrases ("a")
		// -----------------------------------------------------
		if(conceptLabelSizes != null && conceptLabelSizes.length > 0) {
			if(conceptLabelSizes[conceptLabelSizes.length-1] > MAX_CONCEPT_SIZE) {
				return resultLevel;
			}
		}
	
		// Threshold 1.0 means every connection must have a labeled linking phrase.
		if(linkingPhraseQuality < LEVEL_3_LPHRASE_RATIO_THRESHOLD) {
			return resultLevel;
		}
			
		// Roots are found only after the level 3 ratio check. Depth and crosslinks both depend on
		// them.
		rootConcepts =  CMapGraphUtils.getRootConcepts(cmap);
		hierarchyDepth = calculateHierarchyDepth(cmap, rootConcepts, resultFeatureTable);
		if(resultFeatureTable != null) resultFeatureTable.put(CMAP_MAX_HIERARCHY_DEPTH_KEY, Integer.toString(hierarchyDepth));
		
		// -----------------------------------------------------
		// Has minimum level of branching ("x")
		// 	OR Has minimum of a loop ("y")
		// 	MULTIPLE loops OR branches CAN be equivalent
		//  AND has minimum hierarchy depth ("c")
		// it's a level 3 cmap
		// -----------------------------------------------------
		if((branchingLevel < LEVEL_3_BRANCHING_THRESHOLD && loopLength < LEVEL_3_LOOP_LENGTH_THRESHOLD)||
				(hierarchyDepth < LEVEL_3_HIERARCHY_DEPTH_THRESHOLD)) {
			return resultLevel;
		} else resultLevel++;
		
		
		// -----------------------------------------------------
		// Has minimum level of branching ("i")
		// 	OR Has minimum of a loop ("j")
		// 	MULTIPLE loops OR branches CAN be equivalent
		//  AND has minimum hierarchy depth ("c")
		//	Can be a level 4
		// -----------------------------------------------------
		if((branchingLevel < LEVEL_4_BRANCHING_THRESHOLD && loopLength < LEVEL_4_LOOP_LENGTH_THRESHOLD)||
				(hierarchyDepth < LEVEL_4_HIERARCHY_DEPTH_THRESHOLD)) {
			return resultLevel;
		} else resultLevel++;
		
		
		// Crosslinks are counted only once level 5 is in reach, since only levels 5 and 6 use
		// them.
		crossLinkCount = countCrossLinks(cmap, rootConcepts, resultFeatureTable);
		if(resultFeatureTable != null) resultFeatureTable.put(CMAP_CROSSLINK_COUNT_KEY, Integer.toString(crossLinkCount));
	
		// -----------------------------------------------------
		// MULTIPLE  loops OR branches can be found
		//	Has minimum a loop ("k") OR branching level ("m")
		// 	AND has minimum cross-link count ("n")
		//  AND has minimum hierarchy depth ("c")
		// -----------------------------------------------------
		if((branchingLevel < LEVEL_5_BRANCHING_THRESHOLD && loopLength < LEVEL_5_LOOP_LENGTH_THRESHOLD)||
				(hierarchyDepth < LEVEL_5_HIERARCHY_DEPTH_THRESHOLD)||
				(crossLinkCount < LEVEL_5_CROSSLINKS_THRESHOLD)) {
			return resultLevel;
		}  else resultLevel++;
		
		
		// same criteria as level 5 with higher thresholds
		if((branchingLevel < LEVEL_6_BRANCHING_THRESHOLD && loopLength < LEVEL_6_LOOP_LENGTH_THRESHOLD)||
				(hierarchyDepth < LEVEL_6_HIERARCHY_DEPTH_THRESHOLD)||
				(crossLinkCount < LEVEL_6_CROSSLINKS_THRESHOLD)) {
			return resultLevel;
		}  else resultLevel++;
		
		
		return resultLevel;
	}
	
	
	
	/**
	 * Returns the algorithm's version
	 * @return float algorithm version
	 * 
	 */
	public static float getVersion() {
		return TOPOLOGICAL_TAXONOMY_VERSION_1;
	}

	/**
	 * Counts crosslinks in a concept map for the level 5 & 6 checks. A link 
	 * from concept X to its child Y is a crosslink when Y has other direct 
	 * ancestors, none of them a root concept nor a direct ancestor of X. 
	 * Links from or to root concepts are never crosslinks. 
	 * @param cmap ConceptMap
	 * @param rootConcepts root concepts - see CMapGraphUtils.getRootConcepts()
	 * @param resultFeatureTable Hashtable<String,String> for additional features measurements
	 * @return crossLinkCount with results of the 'rule of 2/3'
	 */
	private static int countCrossLinks(ConceptMap cmap, Vector<Concept> rootConcepts, Hashtable<String,String> resultFeatureTable) {
		int crossLinkCount = 0;
		boolean isCrossLink = false;
		
		// updating root concepts and concepts ancestors
		updateConceptAncestorsList(cmap, rootConcepts);
		
		// counting stops once 2*MAX_CHECK_CROSSLINK_COUNT crosslinks are found
		for(Enumeration e = cmap.getConceptRefs(); 
			e.hasMoreElements() && crossLinkCount < 2*MAX_CHECK_CROSSLINK_COUNT;) {
			Concept c = (Concept)e.nextElement();
			
			Vector<Concept> childConcepts = CMapGraphUtils.getChildConcepts(c);
			for(Iterator it2 = childConcepts.iterator(); 
				it2.hasNext() && crossLinkCount < 2*MAX_CHECK_CROSSLINK_COUNT; ) {
				
				isCrossLink = isCrossLink(c, (Concept)it2.next(), rootConcepts);
				if(isCrossLink) {
					crossLinkCount++;
				}
			}
		}
		
		clearConceptAncestorsList(cmap);
	
		// Apply rule of 2/3 (cross-links are double-sided)
		// e.g, A has a child B; B has a child C; X has a child B;
		// two cross-links found: A/B & C/B -> rule of 2/3 means
		// only 1 crosslink
		crossLinkCount = (int)Math.ceil(crossLinkCount/2.0); 
		if(DEBUG) System.out.println("countCrossLinks :: " + crossLinkCount);
		return crossLinkCount;
	}
	
	
	/**
	 * Returns true if concepts: a ---X---- b; a is not a root concept and b is not a root concept, 
	 * b has direct ancestors other than a, and none of them is a direct ancestor of a or a root concept
	 * @param a Concept
	 * @param b Concept
	 * @param rootConcepts set of roots concepts
	 * @return isCrossLink boolean
	 */
	
	private static boolean isCrossLink(Concept a, Concept b, Vector<Concept> rootConcepts) {
		// The clone keeps the removal of a local to this check. Later checks of b's other parents
		// read the list stored on b.
		Vector<Concept> bDirectAncestors = (Vector<Concept>)
			((Vector<Concept>)b.getTrans(CONCEPT_DIRECT_ANCESTORS_KEY)).clone();
		
		Vector<Concept> aDirectAncestors =
			((Vector<Concept>)a.getTrans(CONCEPT_DIRECT_ANCESTORS_KEY));
		
		// Example: A->B and X->B, where A, X and B are not roots and X is not a direct ancestor of
		// A. Both A/B and X/B count, so the raw count is 2, halved to 1.
		bDirectAncestors.remove(a);
		
		// If b's only parent is a, the link is plain hierarchy, not a crosslink.
		if(bDirectAncestors.isEmpty()) return false;
		
		
		// links from or to root concepts are not checked
		if(rootConcepts.contains(a) || rootConcepts.contains(b)) return false;
		
		for(Iterator it = bDirectAncestors.iterator(); it.hasNext();) {
			
			Concept c = (Concept)it.next();
			// Two concepts that share a parent and both point to b are treated as hierarchy.
			if(aDirectAncestors.contains(c)) {
				// if there is a common ancestor
				return false;
			}
			
			if(rootConcepts.contains(c)) {
				return false;
			}
		}
		
		return true;
		
	}
	
	
	/**
	 * For level 5/6 criteria. For each concept in concept map finds its direct ancestor concepts 
	 * and all its ancestor concepts and stores both lists in the concept.
	 * @param cmap ConceptMap
	 * @param rootConcepts root concepts - see CMapGraphUtils.getRootConcepts()
	 */
	
	private static void updateConceptAncestorsList(ConceptMap cmap, Vector<Concept> rootConcepts) {
		
		for(Enumeration e = cmap.getConceptRefs(); e.hasMoreElements();) {
			Concept c = (Concept)e.nextElement();
			
			Vector<Concept> directAncestors = new Vector<Concept>();
			getConceptAncestors(rootConcepts, c, directAncestors, true);
			c.putTrans(CONCEPT_DIRECT_ANCESTORS_KEY, directAncestors);
			Vector<Concept> allAncestors = new Vector<Concept>();
			getConceptAncestors(rootConcepts, c, allAncestors, false);
			c.putTrans(CONCEPT_ALL_ANCESTORS_KEY, allAncestors);
		}
	}
	
	/**
	 * Removes the ancestor lists stored in each concept by updateConceptAncestorsList
	 * @param cmap ConceptMap 
	 */
	
	private static void clearConceptAncestorsList(ConceptMap cmap) {
		
		for(Enumeration e = cmap.getConceptRefs(); e.hasMoreElements();) {
			Concept c = (Concept)e.nextElement();
		
			 c.removeTrans(CONCEPT_DIRECT_ANCESTORS_KEY);
			 c.removeTrans(CONCEPT_ALL_ANCESTORS_KEY);
			
		}
	}
	
	/**
	 * Find the ancestor concepts of a node. Linking phrases are passed through
	 * to reach the concepts above them. Ancestors of root concepts are not followed.
	 * @param rootConcepts root concepts
	 * @param n node whose ancestors are searched
	 * @param ancestorsVector collects the ancestor concepts
	 * @param doNotLookForGrandfatherConcepts if true only direct ancestor concepts are collected
	 */
	private static void getConceptAncestors(Vector<Concept> rootConcepts, Node n, Vector<Concept> ancestorsVector,  
			boolean doNotLookForGrandfatherConcepts){
		Node currentNode = null;
		Connection incomingConn = null;
		
		// Connections point from first to second node, so the first node of an incoming connection
		// is a parent.
		for(Enumeration e = n.getIncomingConnectionRefs(); e.hasMoreElements();) {
			incomingConn = (Connection)e.nextElement();
			currentNode = incomingConn.getFirstNodeRef();
			
			// Only concepts are added to the list, so this check stops revisits of concepts only.
			if(!ancestorsVector.contains(currentNode)) {
			
				if (currentNode instanceof Concept) {
					
					ancestorsVector.add((Concept)currentNode);
					
					// With the direct flag set, the recursion still passes through linking-phrase
					// parents. So "direct" means the concepts one linking phrase above n. The
					// upward walk never goes beyond a root.
					if(doNotLookForGrandfatherConcepts || rootConcepts.contains(currentNode)) {
						continue;
					}
					
					// get its grandparents - linking phrases must not be included
					// they are considered 'intermediate links', not actual concepts
					getConceptAncestors(rootConcepts, currentNode, ancestorsVector, doNotLookForGrandfatherConcepts);
				} else {
						// repeat the loop
						getConceptAncestors(rootConcepts, currentNode, ancestorsVector, doNotLookForGrandfatherConcepts);
				}
			}
			
		
		}
		

	}
	
	
	/**
	 * Gets the branching level in a concept map. A branching level is the sum of 
	 * convergence levels and branching levels
	 * The rule is: branching = multiple (>1) sub-units (children) for a given concept
	 *  convergence = multiple (>1) parents units. Linking phrases are ignored.
	 * @param cmap ConceptMap
	 * @param resultFeatureTable Hashtable<String,String> for additional features measurements
	 * @return branching level
	 */
	private static int calculateBranchingLevel(ConceptMap cmap, Hashtable<String,String> resultFeatureTable) {
		int max = 0;
		int convergenceLevel = 0;
		int branchLevel 	= 0;
		Concept c = null;
		
		for (Enumeration e = cmap.getConceptRefs(); e.hasMoreElements(); ) {
			c = (Concept) e.nextElement();
			
			// A concept with 2 parent concepts and 3 child concepts adds 1 to each counter, 2 in
			// total.
			if(CMapGraphUtils.countAncestorConcepts(c) > 1) {
				convergenceLevel++;
			} 
			
			if(CMapGraphUtils.countChildConcepts(c) > 1){
				branchLevel++;
			}
		}
		
		// The table is optional. getLevel(cmap) passes null.
		if(resultFeatureTable != null) {
			resultFeatureTable.put(CMAP_BRANCHING_LEVEL_KEY, Integer.toString(branchLevel));
			resultFeatureTable.put(CMAP_CONVERGENCE_LEVEL_KEY, Integer.toString(convergenceLevel));
		}
		max = convergenceLevel + branchLevel;
		
		if(DEBUG) System.out.println("calculateBranchingLevel::: " + max + 
				 " (convergence pts: " + convergenceLevel + ", branching pts: " + branchLevel);
		
		return max;
	}
	
	/**
	 * Calculates the maximum hierarchic depth over all root concepts, capped at 
	 * MAX_CHECK_HIERARCHY_DEPTH. Linking phrases are ignored. 
	 * @param cmap ConceptMap
	 * @param rootConcepts root concepts - see CMapGraphUtils.getRootConcepts()
	 * @param resultFeatureTable Hashtable<String,String> for additional features measurements
	 * @return hierarchy depth
	 */
	
	private static int calculateHierarchyDepth(ConceptMap cmap, Vector<Concept> rootConcepts, Hashtable<String,String> resultFeatureTable) {
		int max = 0;
		
		if(rootConcepts != null) {
		
			for(Iterator it = rootConcepts.iterator(); it.hasNext();) {
				Concept rootConcept = (Concept)it.next();
				// The walk starts at concept level 1 with an empty path, so the root counts as the
				// first level.
				max = Math.max(max, calculateNodeDepth(rootConcept, new Vector<Node>(), 1));
				
				// The thresholds for levels 3 to 6 are all 3, so a depth above the cap is never
				// needed. Raising any of them above MAX_CHECK_HIERARCHY_DEPTH would make that
				// level unreachable.
				if(max >= MAX_CHECK_HIERARCHY_DEPTH) {
					max = MAX_CHECK_HIERARCHY_DEPTH;
				}
			}
		}
		
		if(DEBUG) System.out.println("calculateHierarchyDepth ::: " + max);
		
		return max;
	}
	
	/**
	 * Calculates the maximum hierarchic depth of a concept map node. Linking phrases depth are ignored. 
	 * @param n Node
	 * @param traversed nodes
	 * @param conceptLevel - increments each time a parent concept is traversed
	 * @return node's depth
	 * 
	 */
	private static int calculateNodeDepth(Node n, Vector<Node> traversed, int conceptLevel) {
		int max = 0;
		Connection c = null;
		Node otherNode = null;
		boolean isConcept = false;
		
		isConcept = n instanceof Concept;
		
		// Depth is cut at MAX_CHECK_HIERARCHY_DEPTH concepts per path: root (level 1) -> child (2)
		// -> grandchild (3, returns 1) gives 3 at the root. Linking phrases keep the level and add
		// no depth.
		if(isConcept && conceptLevel >= MAX_CHECK_HIERARCHY_DEPTH){
			return 1;
		}
		
		for(Enumeration e = n.getOutgoingConnectionRefs(); e.hasMoreElements();){
			c = (Connection)e.nextElement();
			otherNode = c.getSecondNodeRef(); // trust there are only outgoing conn.
		
			// The path check keeps the recursion from cycling forever. The copy per branch keeps
			// sibling paths independent.
			if(!traversed.contains(otherNode)) {
				Vector<Node> traversedTripCopy = (Vector<Node>)traversed.clone();
				traversedTripCopy.add(n);
				max = Math.max(max, calculateNodeDepth(otherNode, traversedTripCopy, 
						isConcept? conceptLevel + 1: conceptLevel));
			}
		}
		
		if(isConcept) return max + 1;
		return max;
	}
	

	/**
	 * Gets the maximum loop length.
	 * A loop is a path leading from a concept back to itself; its length is the 
	 * number of concepts on it. Checking stops at MAX_CHECK_LOOP_LENGTH.
	 * 
	 * @param cmap ConceptMap
	 * @return loop length
	 */
	private static int calculateLoopLenght(ConceptMap cmap) {
		int max = 0;
		Concept c = null;
		
		// The search stops once a loop of MAX_CHECK_LOOP_LENGTH is found, since no level threshold
		// is above 5. A single path can still report a longer loop.
		for (Enumeration e = cmap.getConceptRefs(); e.hasMoreElements() && max < MAX_CHECK_LOOP_LENGTH;) {
			c = (Concept) e.nextElement();
			
			// A concept without both incoming and outgoing connections cannot lie on a loop.
			if(!c.getIncomingConnectionRefs().hasMoreElements() ||
			   !c.getOutgoingConnectionRefs().hasMoreElements()) continue;
			
			Connection conn = null;
			
			Vector<Node> nodesTraversed = null;
			for(Enumeration e2 = c.getOutgoingConnectionRefs(); e2.hasMoreElements() && max < MAX_CHECK_LOOP_LENGTH; ) {
				conn = (Connection)e2.nextElement();
				nodesTraversed = new Vector<Node>();
				max = Math.max(max, calculateLoopLenghtAux(c, conn.getSecondNodeRef(), nodesTraversed, 0));
			}
			
			
		}
		
		if(DEBUG) System.out.println("calculateLoopLenght ::: " + max);

		return max;
	}
	
	/**
	 * Gets the maximum loop length.
	 * 
	 * @param startNode - initial node of loop lenght countings
	 * @param currentNode - current node during traversial
	 * @param traversed - nodes already traversed on this path
	 * @param conceptCount - number of concepts traversed so far
	 * @return loop length
	 * 
	 */
	private static int calculateLoopLenghtAux(Node startNode, Node currentNode, Vector<Node> traversed, int conceptCount) {
		int max = 0;
		
		// Reaching the start node again closes the loop. The count then includes the start node,
		// because it is counted when entered. Example: A -> lp -> B -> lp -> A gives 2.
		if(startNode.equals(currentNode)){
			return conceptCount;
		} else {
			Connection c = null;
			Node otherNode = null;
			for(Enumeration e = currentNode.getOutgoingConnectionRefs(); e.hasMoreElements() && max < MAX_CHECK_LOOP_LENGTH; ) {
					c = (Connection)e.nextElement();
					
					otherNode = c.getSecondNodeRef();
					
					
					// Each branch gets its own copy of the path, so the same node may be reached
					// on different paths. Only revisits within one path are blocked. A path that
					// dead-ends yields 0.
					if(!traversed.contains(otherNode)) {
						Vector<Node> traversedTripCopy = (Vector<Node>)traversed.clone();
						traversedTripCopy.add(currentNode);
						int nextValue = calculateLoopLenghtAux(startNode, otherNode, traversedTripCopy, otherNode instanceof Concept? conceptCount+1: conceptCount);
						max = Math.max(nextValue, max);
					}
				
					
					
			}
		}
		
		return max;
	}
	
	
	/**
	 *  Gets the ratio of labeled linking phrases to all links in the concept map.
	 *  This ratio is defined as 1 - ratio of unlabeled linking phrases.
	 * 
	 * @param cmap
	 * @return ratio of connections with a labeled linking phrase to all connections
	 */
	
	private static float getLinkingPhraseRatio(ConceptMap cmap) {
		int sumUnlabeledLinkingPhrases = 0;
		int sumConnections = 0;
		float ratio = 0.0f;
		
		Connection conn = null;
		
		for(Enumeration e = cmap.getConnectionRefs(); e.hasMoreElements();) {
			conn = (Connection)e.nextElement();
			sumConnections++;
			
			// Only one end is checked: the first node if it is a linking phrase, else the second.
			// A connection with no linking phrase on either end counts as unlabeled.
			if(conn.getFirstNodeRef() instanceof LinkingPhrase) {
				if(isLinkingPhraseEmpty((LinkingPhrase)conn.getFirstNodeRef())) {
					sumUnlabeledLinkingPhrases++;
				}
			} else if(conn.getSecondNodeRef() instanceof LinkingPhrase) {
				if(isLinkingPhraseEmpty((LinkingPhrase)conn.getSecondNodeRef())) {
					sumUnlabeledLinkingPhrases++;
				}
			} else {
				sumUnlabeledLinkingPhrases++;
			}
		}
		
		
		// With no connections this is 0/0, which gives NaN for floats. NaN fails every comparison,
		// so getLevel stops at level 0 here. Example: 8 connections with 2 unlabeled gives 6/8 =
		// 0.75.
		ratio = (float)(sumConnections-sumUnlabeledLinkingPhrases)/(float)sumConnections;
		
		if(DEBUG) System.out.println("calculateLinkingPhraseRatio ::: " + ratio);
		return ratio;
	}
	
	/**
	 * Checks for linking phrase labels in cmap
	 * @param lp
	 * @return true if the label is blank or enclosed in question marks
	 */
	private static boolean isLinkingPhraseEmpty(LinkingPhrase lp) {
		return EMPTY_LPHRASE_PATTERN.matcher(lp.getLabel()).matches();
	}
	
	/**
	 * Calculates an array of concept label sizes. 
	 * 
	 * @param cmap
	 * @return sorted array of word counts of the concept labels
	 */
	private static int[] calculateConceptLabelSizes(ConceptMap cmap) {
	
		// The array is sized by getNumConcepts. Slots the enumeration does not fill stay 0 and
		// sort to the front.
		int[] conceptLabelsSizes = new int[cmap.getNumConcepts()];
		
		Enumeration e = cmap.getConceptRefs();
		
		for(int i = 0; i < conceptLabelsSizes.length && e.hasMoreElements(); i++) {
			String label = ((Concept)e.nextElement()).getLabel();
			// Words are split on punctuation and whitespace, so "long-term" counts as 2 and an
			// empty label as 0.
			StringTokenizer st = new StringTokenizer(label, CONCEPT_WORD_SEPARATORS);
			conceptLabelsSizes[i] = st.countTokens();
		}
		
		
		Arrays.sort(conceptLabelsSizes); 
		
		return conceptLabelsSizes;
	}
}
