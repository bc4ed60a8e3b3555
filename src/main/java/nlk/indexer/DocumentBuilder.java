/*
 * Turns one stored resource, or one discussion-thread message, into Lucene Documents and hands
 * them to CMIndex for writing. run() looks up the ResourceInfo for _rid through PrivServer and
 * builds a base Document in findOrCreateDoc that holds ids, URL, read status, descriptive text,
 * dates, folder paths, thumbnail and keywords. It then picks a branch by MIME major and minor
 * type. File-like types get marker fields in run(), while maps, templates and projects go through
 * processResourceInfo, where concept-map content, connection triples, linked resources, comments,
 * annotations and optional per-proposition Documents are added. Each add* method writes the
 * Document it finishes, and the builder's _runOnExit task runs after the build on both paths.
 */
package nlk.indexer;

import edu.uwf.net.proxy.URLProxyConn;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.security.Principal;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import nlk.acl.NewCmapACLManager;
import nlk.annotate.AnnotateEntity;
import nlk.annotate.AnnotateGraphicalEntity;
import nlk.annotate.Annotations;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.ExtDate;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.client.LocalDTProxy;
import nlk.dtservice.data.message.MessageHeader;
import nlk.event.dt.NewMsgAddedToDTEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.util.GeneralUtils;
import nlk.util.taxonomy.TopologicalTaxonomy;
import nlk.wsServer.util.XmlMapEncoder;

import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.Term;

import us.ihmc.cmapsearch.util.parsers.XmlEncMapParser;
import us.ihmc.util.Base64Transcoders;

/**
 * This class is used to enter a resource in the index.
 */
public class DocumentBuilder implements Runnable, Serializable {

    /**
     * Text that processResourceInfo adds as a "concepts" field. It starts empty, and it is set to
     * null after its first use, so a builder that processes a second resource adds nothing more
     * from it.
     */
    private String _extraWords = "";
    /**
     * Accumulates description, name (twice), creator, owner, author and keywords in
     * findOrCreateDoc and becomes its "words" field. It is never reset, so every call on the same
     * builder appends to the text of earlier calls.
     */
    private String _allWords = "";

    public static String _indexFileName;
    public static String _stopWords[];
    /**
     * Handed to processResourceInfo by run() as its recursive argument. The discussion-thread
     * constructor sets it to false.
     */
    private boolean _rec = true;

    /** The name of the file or document we will be indexing */
    private String _rid = "";

    /**
     * This is used when we are indexing a NewMsgAddedToDTEvt. Will be null
     * when we are indexing a user defined resource
     */
    private NewMsgAddedToDTEvt _evt = null;

    /** Number of times the build has been tried */
    private int _attempts = 0;

    /** Maximum number of times to attempt the build */
    private final int MAX_ATTEMPTS = 3;

    /** A task to run when the indexing is complete */
    private Runnable _runOnExit = null;

    /**
     * Builds a new DocumentBuilder to add the document to the index
     *
     * @param rid rid of the document or file we are to index
     */
    public DocumentBuilder(String rid) {
        // Defaults are stop words on, sub-documents indexed and no exit task.
        this(rid, true, true, null);
    }

    /**
     * Builds a new DocumentBuilder to add the document to the index
     *
     * @param rid rid of the document or file we are to index
     * @param runOnExit Task to run when the index is complete
     */
    public DocumentBuilder(String rid, Runnable runOnExit) {
        this(rid, true, true, runOnExit);
    }

    /**
     * stopWordsOn is accepted but no constructor stores it.
     */
    public DocumentBuilder(String rid, boolean stopWordsOn, boolean rec) {
        this(rid, stopWordsOn, rec, null);
    }

    /**
     * Builds a new DocumentBuilder to add the document to the index
     *
     * @param rid rid of the document or file we are to index
     * @param stopWordsOn not used
     * @param rec true if we are to index sub-documents (like URLs)
     * @param runOnExit Task to run when the index is complete
     */
    public DocumentBuilder(String rid, boolean stopWordsOn, boolean rec, Runnable runOnExit) {
        this._rid = rid;
        this._rec = rec;
        // A null _evt is what sends run() down the resource path rather than the message path.
        this._evt = null;
        this._runOnExit = runOnExit;
    }

    /**
     * Builders made from a message event have no rid and no exit task. run() only calls
     * addMessage() for them, and getName returns null.
     */
    public DocumentBuilder(NewMsgAddedToDTEvt evt) {
        this._rid = null;
        this._rec = false;
        this._evt = evt;
        this._runOnExit = null;
    }

    /**
     * Returns the rid given to the constructor, or null for a builder made from an event.
     */
    public final String getName() {
        return this._rid;
    }

    /**
     * Creates a lowercase field for indexing within Lucene
     * 
     * @param name name for the field
     * @param value value of the field
     * @param storeVal should this value be stored (retrievable) in the search results
     * @return newly created field with given property
     */
    private static Field CMLCField(String name, String value, boolean storeVal) {
        // A null value becomes an empty string, so the Field always gets a non-null value.
        if (value == null) {
            value = "";
        }
        // Angle brackets are replaced before lowercasing, so "A<B" becomes "a*lt*b". The markers
        // are already lowercase, so they come out unchanged.
        value = value.replaceAll(">", "*gt*");
        value = value.replaceAll("<", "*lt*");

        // storeVal only chooses whether the value comes back in search results. Both branches
        // tokenize the value with the analyzer.
        if (storeVal) {
            return new Field(name, value.toLowerCase(), Field.Store.YES, Field.Index.ANALYZED);
        } else {
            return new Field(name, value.toLowerCase(), Field.Store.NO, Field.Index.ANALYZED);
        }
    }

    /**
     * Same escaping as CMLCField, but the case is kept, so "A<B" is indexed as "A*lt*B". Use this
     * variant for marker and id-like fields where case matters.
     */
    private static Field CMField(String name, String value, boolean storeVal) {

        if (value == null) {
            value = "";
        }
        value = value.replaceAll(">", "*gt*");
        value = value.replaceAll("<", "*lt*");



        if (storeVal) {
            return new Field(name, value, Field.Store.YES, Field.Index.ANALYZED);
        } else {
            return new Field(name, value, Field.Store.NO, Field.Index.ANALYZED);
        }
    }

    /** Executed when this class is run() in a Thread. Adds the resource
     * to the index */
    public final void run() {
        // When the builder was made from a NewMsgAddedToDTEvt, _evt is set and only that message
        // is indexed here, before the _runOnExit task runs.
        if (_evt == null) {
            // Declared outside the try so the catch blocks and the closing log can report which
            // resource was being built.
            ResourceInfo ri = null;
            String threadName = Thread.currentThread().getName();
            try {
                // A failed lookup throws ResioXcp, which is logged below. run() itself never
                // retries; attemptAgain only counts attempts.
                ri = PrivServer.getPrivServer().getResourceInfo(new ObjectId(_rid));
                GeneralUtils.log("S " + threadName + " " + _rid + "  Starting document build for "
                        + ri.getResourceName(), "DocumentBuilder::run");
                // delayableResource is true for file-like types, which are marked directly here.
                // Concept maps, templates, projects and any unlisted major type go to
                // processResourceInfo, with the resource marked as not used.
                if (!delayableResource(ri)) {
                    processResourceInfo(ri, false, this._rec);
                } else {

                    // findOrCreateDoc returns null after logging its own error. This return leaves
                    // run() before the end log, the index-changed flag and the _runOnExit task.
                    Document doc = findOrCreateDoc(ri, false);
                    if (doc == null) {
                        return;
                    }
                    MIMEType type = ri.getResourceMIMETypeRef();
                    String major = type.getMajorType();
                    String minor = type.getMinorType();
                    // Stored lowercase as "major/minor", for example "text/html".
                    doc.add(CMLCField("mimeType", major + "/" + minor, true));

                    String otherinfo = ri.getResourceOtherTypeInfo();
                    if (otherinfo != null) {
                        doc.add(CMLCField("otherinfo", otherinfo, true));
                    }

                    // Every branch below ends in an add* call that adds marker fields and writes
                    // doc itself. Minor types not listed for text or application fall back to
                    // addUnknown.
                    if (major.equals("text")) {
                        if (minor.equals("url") || minor.equals("x-url")) {
                            addURL(ri, doc);
                        } else if (minor.equals("html") || minor.equals("x-html")) {
                            this.addHTML(ri, doc);
                        } else if (minor.equals("xml")) {
                            this.addXML(ri, doc);
                        } else if (minor.equals("plain")) {
                            this.addText(ri, doc);
                        } else {
                            System.out.println(" ***** Indexer did not recognize the text minor type");
                            this.addUnknown(doc);
                        }
                    } else if (major.equals("application")) {
                        if (minor.equals("msword")) {
                            this.addMSWord(ri, doc);
                        } else if (minor.equals("pdf")) {
                            this.addPDF(ri, doc);

                        } else {
                            this.addUnknown(doc);
                        }
                    } else if (major.equals("image")) {
                        this.addImage(doc);
                    } else if (major.equals("video")) {
                        this.addMovie(doc);
                    } else if (major.equals("audio")) {
                        this.addAudio(doc);
                    } else if (major.equals("x-cmapstylesheet")) {
                        this.addStyleSheet(doc);
                    } else if (major.equals("x-cmapstylesheetgroup")) {
                        this.addStyleSheetGroup(doc);
                    } else if (major.equals("x-cdt")) {
                        this.addDiscussionThread(ri, doc);
                    } else if (major.equals("x-soup")) {
                        this.addSoup(ri, doc);
                    } else if (major.equals("x-nlk-alias")) {
                        // For aliases, ri carries the target's MIMEType under
                        // ALIAS_TARGET_MIMETYPE_KEY, and the target's type is stored as
                        // targetMimeType. A missing entry makes aliasType null and throws, which
                        // is caught by the Throwable handler below.
                        MIMEType aliasType = (MIMEType) ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
                        System.out.println("Got an alias:" + minor + " real is " + aliasType.getMajorType() + "/" + aliasType.getMinorType());
                        doc.add(CMLCField("targetMimeType", aliasType.getMajorType() + "/" + aliasType.getMinorType(), true));
                        String targetOther = (String) ri.get(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY);
                        if (targetOther != null) {
                            doc.add(CMLCField("targetotherinfo", targetOther, true));
                        }
                        this.addAlias(doc);
                    } else if (major.equals("x-unknown")) {
                        this.addUnknown(doc);
                    } else {
                        this.addUnknown(doc);
                    }

                }
                /**
                 * Mark the index as changed
                 */
                if (CMIndex._isf != null) {
                    // Reached on both the direct and the processResourceInfo paths when no
                    // exception was thrown. The flag is set only while CMIndex._isf exists.
                    CMIndex._isf.setIndexChanged(true);
                }
            } catch (ResioXcp xcp) {
                // ResioXcp comes from the ResourceInfo lookup. In that case ri is still null, so
                // the end log below takes its second form.
                System.out.println("Error getting resource info " + xcp);
                xcp.printStackTrace();
            } catch (Throwable xcp) {
                // Catching Throwable keeps the thread going even after errors such as running out
                // of memory, so the end log and the exit task still run.
                System.out.println("Caught a Throwable while indexing " + xcp);
                System.out.println("ERRORResource info is " + ri);
                xcp.printStackTrace();
            }
            if (ri != null) {
                GeneralUtils.log("E " + threadName + " " + _rid + " Ending document build for " + ri.getResourceName(), "DocumentBuilder::run");
            } else {
                GeneralUtils.log("E " + threadName + " " + _rid + "Ending document build ", "DocumentBuilder::run");
            }

        } else {
            // Message builders skip the lookup and index only the event's message.
            this.addMessage();
        }
        if (this._runOnExit != null) {
            // Runs after either path, including after a caught exception, but not after the early
            // return on a null Document.
            this._runOnExit.run();
        }
    }

    /** marks an open office text file in the index */
    private void addOpenOfficeText(ResourceInfo ri, Document doc) {
        if (doc != null) {
            try {

                // The marker field is added and doc written before the jar scan. Exceptions in the
                // scan are swallowed, so the written Document stands.
                doc.add(CMLCField("OpenOfficeText", "x", false));
                CMIndex.writeIndex(doc);

                JarInputStream jin = new JarInputStream((new FileInputStream("")));
                JarEntry je = null;
                String fileName = "";
                while ((je = jin.getNextJarEntry()) != null) {
                    System.out.println("Stored entry name is " + je.getName());
                    String entryName = je.getName();
                }
                jin.close();


            } catch (Exception xcp) {
            }
        }
    }

    /** marks an open office spreadsheet in the index */
    private void addOpenOfficeSpreadSheet(ResourceInfo ri, Document doc) {
        if (doc != null) {
            // Only adds a marker field and writes the Document; no content is read.
            doc.add(CMLCField("OpenOfficeSpreadSheet", "x", false));
            CMIndex.writeIndex(doc);
        }
    }

    /**
     * If the type of the ResourceInfo indicates it's a project or concept map,
     * then adds that file to the index.
     *
     * @param ri resource being indexed
     * @param imageIt true if the resource is to be marked as used
     * @param recursive true if we can process instructions that will cause
     * new documents to be added
     */
    private void processResourceInfo(ResourceInfo ri, boolean imageIt, boolean recursive) {

        MIMEType type = ri.getResourceMIMETypeRef();
        String major = type.getMajorType();
        String minor = type.getMinorType();

        // A null Document means nothing is written for this resource.
        Document doc = findOrCreateDoc(ri, imageIt);
        if (doc == null) {
            return;
        }

        // The first resource processed gets _extraWords as a lowercase "concepts" field. Nulling
        // the field stops it from being added again.
        if (_extraWords != null) {
            doc.add(CMLCField("concepts", _extraWords, true));
            _extraWords = null;
        }

        // findOrCreateDoc already adds the same used or not-used marker, so doc carries it twice.
        // Both copies hold the same value.
        if (imageIt) {
            doc.add(CMField("resourceUsed", "x", false));
        } else {
            doc.add(CMField("resourceNotUsed", "x", false));
        }

        doc.add(CMLCField("mimeType", major + "/" + minor, true));
        if (major.equals("x-nlk-project")) {

            /**
             * Check to see if this is the top level project.
             */
            boolean top = false;

            ObjectId id = ri.getResourceId();

            // The ACL link is registered for every project, including the root folder, before the
            // root check below.
            CMIndex.masterAcl.addACL(id, new ProjectACLLink(id), ri.getResourceName());

            try {
                // If the root id cannot be read, top stays false and the project is indexed as an
                // ordinary one.
                top = id.equals(PrivServer.getPrivServer().getRootFolderId());
            } catch (ResioXcp xcp) {
                xcp.printStackTrace();
            }

            // The root folder project is never written to the index. A project whose minor type is
            // neither x-binary nor x-nlk-knowledgemodel is not written either.
            if (!top) {
                if (minor.equals("x-binary")) {
                    addProject(doc);
                } else if (minor.equals("x-nlk-knowledgemodel")) {
                    this.addKnowledgeModel(doc);
                }
            }

        } else if (major.equals("x-tpl")) {
            GeneralUtils.log("Adding a template", "DocBuilder::processResourceInfo");
            // Templates are read as concept maps and marked with the template fields in
            // addConceptMap.
            this.addConceptMap(ri, doc, true, false);
        } else if (major.equals("x-cmap")) {
            // A map with a momFolderRef entry is written twice. addMOM writes doc with a "mom"
            // marker, then addConceptMap adds a second "mom" marker and the map content and writes
            // it again.
            if (ri.get("momFolderRef") != null) {
                this.addMOM(doc);
                this.addConceptMap(ri, doc, false, true);
            } else {
                GeneralUtils.log("Got a cmap", "DocBuilder::processResourceInfo");
                this.addConceptMap(ri, doc);
            }
        } else {
            // Any major type reaching this method other than project, template or cmap is indexed
            // only as unknown.
            System.out.println("We found an unknown mimetype, indexing it as unknown!");
            System.out.println("Got something:" + major + " " + minor);
            this.addUnknown(doc);
        }
    }

    /** marks a PDF file in the index */
    private void addPDF(ResourceInfo ri, Document doc) {
        // Only the "pdf" marker and the base fields are written; no text is taken from the file.
        GeneralUtils.log("Adding a PDF document " + ri.getResourceName(), "DocBuilder::addPDF");
        if (doc != null) {
            String pdfText = "";
            File f = null;

            doc.add(CMField("pdf", "x", false));
            CMIndex.writeIndex(doc);
        }
    }

    /** Adds the text of a PDF file, extracted with the external pdftotext tool, to the index */
    private void addPDFExternal(ResourceInfo ri, Document doc) {
        // Converts the file with a pdftotext program in the working directory into ./tmp/<resource
        // id>.txt. That text becomes the "words" field, and the temporary file is removed
        // afterwards.
        GeneralUtils.log("Adding a PDF document " + ri.getResourceName(), "DocBuilder::addPDFExternal");
        if (doc != null) {
            String pdfText = "";
            URL url = null;
            // If input file is a valid pdf file, then
            // set the field for the pdf file type.
            doc.add(CMField("pdf", "x", false));
            try {
                // Buffer for draining the tool's error output in 2048-byte chunks.
                int sz = 2048;
                byte[] b = new byte[sz];
                // first of, load document,
                // resource must be tested if data exists
                ResourceReader rr = getResourceReader(ri, true);
                BufferedReader outBuf = null;
                if (rr != null) {
                    String tFileNm = "";
                    // Files over 5 MB are not converted and get a "toobig" marker instead. For
                    // those, tFileNm stays empty.
                    if (!resourceTooBig(rr)) {
                        url = rr.getURLToResource();
                        Runtime rt = Runtime.getRuntime();

                        tFileNm = ri.getResourceId().toString() + ".txt";


                        String cmd[] = new String[4];
                        cmd[0] = "./pdftotext";
                        cmd[1] = "-nopgbrk";
                        // The path part of the resource's URL is passed to the tool as its input
                        // file.
                        cmd[2] = url.getFile();
                        cmd[3] = "./tmp/" + tFileNm;

                        Process proc = rt.exec(cmd);
                        proc.waitFor();
                        BufferedInputStream errOutStrm = new BufferedInputStream(proc.getErrorStream());
                        // print any errors

                        while (errOutStrm.read(b) > 0) {
                            System.out.println("Error: " + new String(b));
                            for (int i = 0; i < sz; ++i) {
                                b[i] = 32;
                            } // fill with empty spaces
                        }

                        int ev = proc.exitValue();

                        // "tmp/" and "./tmp/" name the same directory relative to the working
                        // directory.
                        outBuf = new BufferedReader(new InputStreamReader(new FileInputStream("tmp/" + tFileNm)));

                        if (outBuf != null) {
                            // A Field built from a Reader is tokenized and not stored. Its text is
                            // consumed only when the Document is written, so the reader stays open
                            // until after writeIndex and the temporary file is deleted after that.
                            doc.add(new Field("words", outBuf));
                        }

                    // store info about the resource being to big
                    } else {
                        doc.add(CMLCField("toobig", "x", false));
                    }

                    // Written on both the converted and the too-big branches.
                    CMIndex.writeIndex(doc);

                    // An empty tFileNm means the resource was too big and no temporary file was
                    // made.
                    if (tFileNm.equals("") == false) {
                        File tmpPDFText = new File("tmp/" + tFileNm);

                        boolean delOk = tmpPDFText.delete();

                        if (delOk == false) {
                            System.out.println("Could not delete temporary file tmp/" + tFileNm);
                        }
                    }

                    if (outBuf != null) {
                        outBuf.close();
                    }
                    rr.closeResource();
                    // A normal finish returns here. A null reader or any exception falls through
                    // to the final write below.
                    return;

                }
            } catch (Exception e) {
                System.out.println("Exception getting or parsing word file " + url);
                e.printStackTrace();
            } catch (Throwable t) {
                System.out.println("Throwable caught while parsing a PDF doc " + t);
                t.printStackTrace();
            }
            // Reached on exceptions or a null reader, so doc is written with only the marker and
            // the base fields.
            System.out.println("Big error getting pdf text for " + ri.getResourceName());
            CMIndex.writeIndex(doc);
        }
    }

    /**
     * Checks the size of the resource behind the given reader.
     * @param rr reader of the resource
     * @return true if the resource is larger than 5 megs
     */
    private static boolean resourceTooBig(ResourceReader rr) {
        // Both start at -1, so when the length cannot be read the size is -1, the method returns
        // false and the resource counts as not too big.
        double size = -1;
        double sizeMB = -1;
        try {
            size = rr.getResourceLength();
            // Bytes to megabytes. For example, 6291456 bytes gives 6.0, which is over the limit,
            // while exactly 5242880 bytes gives 5.0, which is not.
            sizeMB = size / 1048576.0;
            GeneralUtils.log("Resource " + rr.getResourceInfo().getResourceName() + " has size "
                    + sizeMB + " / " + size, "DB::resourceToBig");
        } catch (ResioXcp xcp) {
            xcp.printStackTrace();
        }
        /** Maximum resource size is 5 megs. */
        return sizeMB > 5;
    }

    /** marks a MS Word document in the index */
    private void addMSWord(ResourceInfo ri, Document doc) {
        // Only the "msword" marker and the base fields are written; no text is read.
        if (doc != null) {
            String wordText = "";
            doc.add(CMField("msword", "x", false));

            CMIndex.writeIndex(doc);

        }// doc != null
    }

    /**
     * Runs an antiword program in the working directory on the local file and reads its standard
     * output. Up to about 10000 characters of that output become the "words" field.
     */
    private void addMSWordExternal(ResourceInfo ri, Document doc) {
        if (doc != null) {
            String wordText = "";
            doc.add(CMField("msword", "x", false));

            FileInputStream fin = null;
            try {
                try {
                    int sz = 2048;
                    byte[] b = new byte[sz];
                    // ok, load document
                    // resource must be tested if data exists
                    ResourceReader rr = getResourceReader(ri, true);
                    BufferedReader brr = null;
                    String tFileNm = "";
                    if (rr != null) {

                        if (!resourceTooBig(rr)) {
                            URL aURL = rr.getURLToResource();
                            Runtime rt = Runtime.getRuntime();

                            /**
                             * convert the doc files
                             */
                            tFileNm = ri.getResourceId().toString() + ".txt";

                            // The tool gets only the input path, so the converted text arrives on
                            // the process's standard output rather than in a file.
                            String cmd[] = new String[2];
                            cmd[0] = "./antiword";
                            cmd[1] = aURL.getFile();

                            Process proc = rt.exec(cmd);
                            proc.waitFor();
                            BufferedInputStream errOutStrm = new BufferedInputStream(proc.getErrorStream());
                            // print any errors
                            while (errOutStrm.read(b) > 0) {
                                System.out.println("Error: " + new String(b));
                                for (int i = 0; i < sz; ++i) {
                                    b[i] = 32;
                                } // fill with empty spaces
                            }

                            int ev = proc.exitValue();

                            brr = new BufferedReader(new InputStreamReader(proc.getInputStream()));

                            String tStr;
                            StringBuffer strBuf = new StringBuffer();

                            // The length check happens before each append, so the text can run
                            // past 10000 characters by one line. Lines are appended without a
                            // separator between them.
                            while (((tStr = brr.readLine()) != null) && (strBuf.length() < 10000)) {
                                strBuf.append(tStr);
                            }

                            if (brr != null) {
                                doc.add(CMLCField("words", strBuf.toString(), false));
                            }

                        } // end check on resource being to big
                        else {
                            // store info about the resource being to big
                            doc.add(CMLCField("toobig", "x", false));
                        }
                        // Written for both the converted and the too-big cases before the streams
                        // are closed.
                        CMIndex.writeIndex(doc);

                        if (brr != null) {
                            brr.close();
                        }
                        rr.closeResource();
                        return;

                    }
                } catch (Exception e) {
                    System.out.println("Exception getting or parsing word file " + wordText);
                    e.printStackTrace();
                } catch (Throwable t) {

                    System.out.println("Throwable caught while parsing a word doc " + t);
                    t.printStackTrace();
                }
            } finally {

                try {
                    if (fin != null) {
                        fin.close();
                    }

                } catch (IOException e) {
                    System.out.println("Error closing pdf doc " + e);
                    e.printStackTrace();
                }
            }
            // Reached on exceptions or a null reader, so doc is written with only the marker and
            // the base fields.
            System.out.println("Big error get word document text");
            CMIndex.writeIndex(doc);

        }// doc != null
    }

    /**
     * Removes \r and \n's from the given string
     * @param s string from which to delete the chars
     * @return new string without \r or \n
     */
    private static String stripChars(String s) {
        // Each CR and LF becomes a space, so the length is kept. For example, "a\r\nb" becomes "a
        // b" with two spaces.
        return new StringBuffer(s.replace('\r', ' ').replace('\n', ' ')).toString();
    }

    /**
     * Tells whether the resource is indexed directly by its MIME major type
     * in run() instead of through processResourceInfo.
     * @param ri ResourceInfo object for the resource to index
     * @return true if the major type is one of the directly handled types
     */
    private static boolean delayableResource(ResourceInfo ri) {
        // Any major type not in this list (x-cmap, x-tpl, x-nlk-project or anything else) returns
        // false and goes through processResourceInfo.
        boolean delay = false;
        MIMEType type = ri.getResourceMIMETypeRef();

        String major = type.getMajorType();

        if (major.equals("text")
                || major.equals("image")
                || major.equals("video")
                || major.equals("application")
                || major.equals("audio")
                || major.equals("x-unknown")
                || major.equals("x-cmapstylesheet")
                || major.equals("x-cmapstylesheetgroup")
                || major.equals("x-cdt") || major.equals("x-soup")
                || major.equals("x-nlk-alias")) {
            delay = true;
        }

        return delay;
    }

    private static String delimitText(String s) {
        // Wraps a label in pipes, for example "dog" becomes "|dog|". This lets a label with spaces
        // be told apart from the id appended after it.
        return ("|" + s + "|");
    }

    /**
     * Builds the index label of a node: its delimited label followed by its id.
     * @param n node to label
     * @return index label of the node
     */
    private String idxLabel(Node n) {
        // For example, a node labelled "Big\ndog" with id X1 yields "|Big dog|X1". These strings
        // are the keys used by numberConceptMap and the connection fields.
        return (delimitText(stripChars(n.getLabel())) + n.getId());
    }

    /**
     * Topological numbers of a concept within a concept map.
     */
    public static final class Pair {

        /**
         * distFromTop starts at the largest int so that Math.min in numberNodes takes the first
         * real level. distFromLeaves starts at the smallest int so that Math.max takes the first
         * real depth. visited marks concepts already descended into.
         */
        public int distFromTop = Integer.MAX_VALUE;
        public int distFromLeaves = Integer.MIN_VALUE;
        public int numKids = 0;
        public boolean visited = false;

        public Pair() {
        }

        public Pair(int distFromTop, int distFromLeaves, int numKids) {
            this.distFromTop = distFromTop;
            this.distFromLeaves = distFromLeaves;
            this.numKids = numKids;
        }
    }

    /**
     * Computes the topological numbers of every concept of the given map.
     * @param cm concept map to number
     * @return table of Pair objects keyed by the index label of each concept
     */
    public final Hashtable numberConceptMap(ConceptMap cm) {
        // pairs holds one Pair per concept, keyed by idxLabel. inTable and outTable map a
        // concept's key to a Vector of the keys of concepts linked into it and out of it.
        Hashtable pairs = new Hashtable();
        Hashtable inTable = new Hashtable();
        Hashtable outTable = new Hashtable();

        Enumeration conceptRefs = cm.getConceptRefs();
        while (conceptRefs.hasMoreElements()) {
            Concept c = (Concept) conceptRefs.nextElement();
            pairs.put(idxLabel(c), new Pair());
            if (c.hasIncomingConnections()) {
                Enumeration incomingConnectionRefs = c.getIncomingConnectionRefs();
                while (incomingConnectionRefs.hasMoreElements()) {
                    Connection conn = (Connection) incomingConnectionRefs.nextElement();
                    Node firstRef = conn.getFirstNodeRef();
                    Node secondRef = conn.getSecondNodeRef();
                    // A direct concept-to-concept connection records its second node. Otherwise
                    // the connection goes through a linking phrase, and the concepts on that
                    // phrase's far side are recorded instead.
                    if (((firstRef instanceof Concept)) && ((secondRef instanceof Concept))) {
                        Vector tVec = (Vector) inTable.get(idxLabel(c));
                        if (tVec == null) {
                            tVec = new Vector();
                        }
                        tVec.add(idxLabel(secondRef));
                        inTable.put(idxLabel(c), tVec);
                    } else {
                        Node concept1;
                        Node linkNode;
                        if ((firstRef instanceof LinkingPhrase)) {
                            linkNode = firstRef;
                            concept1 = secondRef;
                        } else {
                            linkNode = secondRef;
                            concept1 = firstRef;
                        }
                        // The phrase's own incoming connections lead to the concepts that feed
                        // into c. concept2 is whichever end of each of those connections is not
                        // the phrase.
                        Enumeration incomingConnectionRefs1 = linkNode.getIncomingConnectionRefs();
                        while (incomingConnectionRefs1.hasMoreElements()) {
                            Connection conn1 = (Connection) incomingConnectionRefs1.nextElement();
                            Node firstRef1 = conn1.getFirstNodeRef();
                            Node secondRef1 = conn1.getSecondNodeRef();
                            Node concept2;
                            if ((firstRef1 instanceof LinkingPhrase)) {
                                concept2 = secondRef1;
                            } else {
                                concept2 = firstRef1;
                            }
                            Vector tVec = (Vector) inTable.get(idxLabel(c));
                            if (tVec == null) {
                                tVec = new Vector();
                            }
                            tVec.add(idxLabel(concept2));
                            inTable.put(idxLabel(c), tVec);
                        }
                    }
                }
            }
            if (c.hasOutgoingConnections()) {
                Enumeration outgoingConnectionRefs = c.getOutgoingConnectionRefs();
                while (outgoingConnectionRefs.hasMoreElements()) {
                    Connection conn = (Connection) outgoingConnectionRefs.nextElement();
                    Node firstRef = conn.getFirstNodeRef();
                    Node secondRef = conn.getSecondNodeRef();
                    if (((firstRef instanceof Concept)) && ((secondRef instanceof Concept))) {
                        Vector tVec = (Vector) outTable.get(idxLabel(c));
                        if (tVec == null) {
                            tVec = new Vector();
                        }
                        tVec.add(idxLabel(secondRef));
                        outTable.put(idxLabel(c), tVec);
                    } else {
                        Node concept1;
                        Node linkNode;
                        if ((firstRef instanceof LinkingPhrase)) {
                            linkNode = firstRef;
                            concept1 = secondRef;
                        } else {
                            linkNode = secondRef;
                            concept1 = firstRef;
                        }
                        Enumeration outgoingConnectionRefs1 = linkNode.getOutgoingConnectionRefs();
                        while (outgoingConnectionRefs1.hasMoreElements()) {
                            Connection conn1 = (Connection) outgoingConnectionRefs1.nextElement();
                            Node firstRef1 = conn1.getFirstNodeRef();
                            Node secondRef1 = conn1.getSecondNodeRef();
                            Node concept2;
                            if ((firstRef1 instanceof LinkingPhrase)) {
                                concept2 = secondRef1;
                            } else {
                                concept2 = firstRef1;
                            }
                            Vector tVec = (Vector) outTable.get(idxLabel(c));
                            if (tVec == null) {
                                tVec = new Vector();
                            }
                            tVec.add(idxLabel(concept2));
                            outTable.put(idxLabel(c), tVec);
                        }
                    }
                }
            }



        }
        // Roots are concepts with no inTable entry, meaning nothing was recorded as linking into
        // them.
        Vector roots = new Vector();
        Enumeration key = pairs.keys();
        while (key.hasMoreElements()) {
            String s = (String) key.nextElement();
            Object inVec = inTable.get(s);
            if (inVec == null) {
                roots.add(s);
            }
        }
        for (int i = 0; i < roots.size(); ++i) {
        }
        // Only concepts reachable from a root get numbers. Concepts in a cycle that has no root
        // keep their initial Pair values.
        numberNodes(roots, pairs, inTable, outTable);
        Enumeration keys = pairs.keys();
        while (keys.hasMoreElements()) {
            String k = (String) keys.nextElement();
            Pair p = (Pair) pairs.get(k);
        }
        return (pairs);
    }

    private void numberNodes(Vector roots, Hashtable pairs, Hashtable inTable, Hashtable outTable) {
        // Each root is numbered from level 0. Roots are not marked visited here.
        Enumeration rootLabels = roots.elements();
        while (rootLabels.hasMoreElements()) {
            String root = (String) rootLabels.nextElement();
            numberNodes(root, pairs, inTable, outTable,
                    0);
        }
    }

    /**
     * Depth-first numbering that returns the height of the subtree under root, counting root
     * itself. For a chain A to B to C: C returns 1 with distFromLeaves 0, B returns 2 with 1, and
     * A returns 3 with 2. distFromTop comes out as 0, 1 and 2.
     */
    private int numberNodes(
            String root, Hashtable pairs, Hashtable inTable, Hashtable outTable,
            int level) {
        int maxDepth = 0;
        int subT = 0;
        int myNumKids = 0;
        Vector outVec = (Vector) outTable.get(root);
        if (outVec != null) {
            Enumeration outroots = outVec.elements();
            while (outroots.hasMoreElements()) {
                String oroot = (String) outroots.nextElement();
                Pair subP = (Pair) pairs.get(oroot);
                // A child already visited from another parent is not descended into again and adds
                // a depth of 0. Its distFromTop therefore keeps the level of its first visit. A
                // child key with no Pair is treated the same way.
                if ((subP != null) && !subP.visited) {
                    subP.visited = true;
                    pairs.put(oroot, subP);
                    subT = numberNodes(oroot, pairs, inTable, outTable,
                            level + 1);
                    myNumKids += subP.numKids + 1;
                } else {
                    subT = 0;
                }
                if (subT >= maxDepth) {
                    maxDepth = subT;
                }
                ++myNumKids;
            }
        }
        // The root's Pair must exist; every root and every descended child comes from the keys of
        // pairs.
        Pair p = (Pair) pairs.get(root);
        p.distFromTop = Math.min(p.distFromTop, level);
        p.distFromLeaves = Math.max(p.distFromLeaves, maxDepth);
        p.numKids = myNumKids;
        pairs.put(root, p);
        return (maxDepth + 1);
    }

    /**
     * This method creates and inserts Document fields that describe the nodes
     * and connections of a concept map. The fields include:
     * <UL>
     * <LI> <B>concepts</B>: lowercase concept labels
     * <LI> <B>links</B>: lowercase linking phrase labels
     * <LI> <B>in</B>: Incoming connection information
     * <LI> <B>out</B>: Outgoing connection information
     */
    private void indexConceptMap(Document doc, ConceptMap cm, String fileName, ResourceInfo cmRI) {
        // A null map adds nothing, and doc is left for the caller to write.
        if (cm != null) {

            Vector docs = new Vector();

            // the following fields are excluded when duplicating a Document
            // for dividing it for keyword relationship purposes:
            String[] exFldsArray = {
                "cmap", "c0", "c1", "c2", "c3", "co", "in", "inLinks",
                "out", "outLinks", "resource", "usesResource", "conceptResource",
                "words"
            };

            StringBuffer allConceptLabels = new StringBuffer();
            StringBuffer allConceptIds = new StringBuffer();
            StringBuffer allLinkLabels = new StringBuffer();
            StringBuffer allLinkIds = new StringBuffer();
            StringBuffer dispComments = new StringBuffer();
            StringBuffer hidComments = new StringBuffer();

            boolean haslinks = false;
            boolean hasDispComments = false;
            boolean hasHidComments = false;

            // The file name comes first in the concepts text, so it is searchable as if it were a
            // concept label.
            allConceptLabels.append(fileName).append(" ");

            Vector conceptResourceV = new Vector();
            Enumeration cRefs = cm.getConceptRefs();
            while (cRefs.hasMoreElements()) {
                Concept c = (Concept) cRefs.nextElement();
                allConceptLabels.append(stripChars(c.getLabel())).append(" ");
                // Builds "{ |label|id } " entries, one per concept, for the idConcepts field.
                allConceptIds.append("{ ").append(idxLabel(c) ).append(
                                                " }" ).
                        append(" ");
                int inLinkCount = 0;
                int outLinkCount = 0;
                if (c.hasIncomingConnections()) {
                    Enumeration incomingConnectionRefs = c.getIncomingConnectionRefs();
                    while (incomingConnectionRefs.hasMoreElements()) {
                        Connection conn = (Connection) incomingConnectionRefs.nextElement();
                        Node firstRef = conn.getFirstNodeRef();
                        Node secondRef = conn.getSecondNodeRef();
                        if (((firstRef instanceof Concept)) && ((secondRef instanceof Concept))) {
                            // A direct concept-to-concept link has an empty middle group "{}". For
                            // a link through a phrase, c comes first, then the phrase, then the
                            // concept on the far side.
                            doc.add(CMLCField("in", "{ " + idxLabel(firstRef) + " } {} { "
                                    + idxLabel(secondRef) + " }", true));
                            ++inLinkCount;
                        } else {
                            Node concept1;
                            Node linkNode;
                            if ((firstRef instanceof LinkingPhrase)) {
                                linkNode = firstRef;
                                concept1 = secondRef;
                            } else {
                                linkNode = secondRef;
                                concept1 = firstRef;
                            }
                            Enumeration incomingConnectionRefs1 = linkNode.getIncomingConnectionRefs();
                            while (incomingConnectionRefs1.hasMoreElements()) {
                                Connection conn1 = (Connection) incomingConnectionRefs1.nextElement();
                                Node firstRef1 = conn1.getFirstNodeRef();
                                Node secondRef1 = conn1.getSecondNodeRef();
                                Node concept2;
                                if ((firstRef1 instanceof LinkingPhrase)) {
                                    concept2 = secondRef1;
                                } else {
                                    concept2 = firstRef1;
                                }
                                doc.add(CMLCField("in", "{ " + idxLabel(c) + " } { " + idxLabel(linkNode)
                                        + " } { " + idxLabel(concept2) + " }", true));
                                ++inLinkCount;
                            }
                        }
                    }
                    // Stored as the concept key, a space and the count, for example "|dog|X1 2".
                    // It is only added when the concept has incoming connections.
                    doc.add(CMField("inLinks", idxLabel(c) + " " + String.valueOf(
                            inLinkCount), true));
                }
                if (c.hasOutgoingConnections()) {
                    Enumeration outgoingConnectionRefs = c.getOutgoingConnectionRefs();
                    while (outgoingConnectionRefs.hasMoreElements()) {
                        Connection conn = (Connection) outgoingConnectionRefs.nextElement();
                        Node firstRef = conn.getFirstNodeRef();
                        Node secondRef = conn.getSecondNodeRef();
                        if (((firstRef instanceof Concept)) && ((secondRef instanceof Concept))) {
                            doc.add(CMLCField("out", "{ " + idxLabel(firstRef) + " } {} { "
                                    + idxLabel(secondRef) + " }", true));
                            if (CMIndex._indexProps) {
                                // Each proposition gets its Document here, from its first concept's
                                // outgoing links. The copy shares the same Field objects as doc, and
                                // is written as a separate Document in the batch at the end.
                                Document propDoc = copyFields(doc, exFldsArray);
                                // Direct links have no phrase, so field2 is empty.
                                propDoc.add(CMField("cmProp", "x", false));
                                propDoc.add(CMField("field1", stripChars(firstRef.getLabel()), true));
                                propDoc.add(CMField("field2", "", true));
                                propDoc.add(CMField("field3", stripChars(secondRef.getLabel()), true));
                                docs.add(propDoc);
                            }
                            ++outLinkCount;
                        } else {
                            Node concept1;
                            Node linkNode;
                            if ((firstRef instanceof LinkingPhrase)) {
                                linkNode = firstRef;
                                concept1 = secondRef;
                            } else {
                                linkNode = secondRef;
                                concept1 = firstRef;
                            }
                            Enumeration outgoingConnectionRefs1 = linkNode.getOutgoingConnectionRefs();
                            while (outgoingConnectionRefs1.hasMoreElements()) {
                                Connection conn1 = (Connection) outgoingConnectionRefs1.nextElement();
                                Node firstRef1 = conn1.getFirstNodeRef();
                                Node secondRef1 = conn1.getSecondNodeRef();
                                Node concept2;
                                if ((firstRef1 instanceof LinkingPhrase)) {
                                    concept2 = secondRef1;
                                } else {
                                    concept2 = firstRef1;
                                }
                                doc.add(CMLCField("out", "{ " + idxLabel(c) + " } { " + idxLabel(linkNode)
                                        + " } { " + idxLabel(concept2) + " }", true));
                                if (CMIndex._indexProps) {
                                    Document propDoc = copyFields(doc, exFldsArray);
                                    propDoc.add(CMField("cmProp", "x", false));
                                    propDoc.add(CMField("field1", stripChars(c.getLabel()), true));
                                    propDoc.add(CMField("field2", stripChars(linkNode.getLabel()), true));
                                    propDoc.add(CMField("field3", stripChars(concept2.getLabel()), true));
                                    docs.add(propDoc);
                                }
                                ++outLinkCount;
                            }
                        }
                    }
                    doc.add(CMField("outLinks", idxLabel(c) + " " + String.valueOf(
                            outLinkCount), true));
                }
                // Every resource link attached to a concept adds its unique key to "resource" and
                // adds a "usesResource" marker. It also adds "conceptResource" as
                // "conceptKey,resourceKey,|name|,|cachedName|,mimetype".
                if (c.hasResourceGroups()) {
                    Enumeration resourceGroupRefs = c.getResourceGroupRefs();
                    while (resourceGroupRefs.hasMoreElements()) {
                        ResourceGroup rgroup = (ResourceGroup) resourceGroupRefs.
                                nextElement();
                        Enumeration resourceLinkRefs = rgroup.getResourceLinkRefs();
                        while (resourceLinkRefs.hasMoreElements()) {
                            ResourceLink rl = (ResourceLink) resourceLinkRefs.
                                    nextElement();
                            String resName = rl.getResourceName();
                            String resDesc = rl.getResourceDescription();
                            String resCachedName = rl.getCachedResourceName();
                            MIMEType resCachedMT = rl.getCachedResourceMIMEType();
                            ResourceReference ref = rl.getResourceReferenceRef();
                            ObjectId sid = ref.getServerId();
                            ObjectId pid = ref.getProjectId();
                            ObjectId rid = ref.getResourceId();

                            String resourceRef = CMIndex.generateUniqueKey(sid.toString(), pid.toString(),
                                    rid.toString());
                            // Not analyzed, so the key can only be matched exactly.
                            doc.add(new Field("resource", resourceRef, Field.Store.YES, Field.Index.NOT_ANALYZED));
                            doc.add(new Field("resource", "x", Field.Store.YES, Field.Index.NOT_ANALYZED));

                            doc.add(CMField("usesResource", "x", false));
                            conceptResourceV.add(rl);
                            doc.add(CMField("conceptResource", idxLabel(c) + "," + resourceRef + "," +
                                    delimitText(resName) + "," + delimitText(resCachedName) + "," + resCachedMT,
                                    true));
                        }
                    }
                }

                // Shown and hidden comments from concepts and linking phrases are collected, each
                // preceded by a space, into two separate fields.
                if (c.get("COMMENT_DISPLAY") != null) {
                    dispComments.append(" ").append((String) c.get("COMMENT_DISPLAY"));
                    hasDispComments = true;
                }
                if (c.get("COMMENT_NOT_DISPLAY") != null) {
                    hidComments.append(" ").append((String) c.get("COMMENT_NOT_DISPLAY"));
                    hasHidComments = true;
                }
            } /* while (cRefs.hasMoreElements()) */

            // Linking phrases add their labels to "links" and "{ |label|id } " entries to
            // idPhrases.
            Enumeration lpRefs = cm.getLinkingPhraseRefs();
            while (lpRefs.hasMoreElements()) {
                LinkingPhrase lp = (LinkingPhrase) lpRefs.nextElement();
                allLinkLabels.append(stripChars(lp.getLabel())).append(" ");
                allLinkIds.append("{ ").append(idxLabel(lp) ).append(" }" ).
                        append(" ");
                haslinks = true;
                if (lp.get("COMMENT_DISPLAY") != null) {
                    dispComments.append(" ").append((String) lp.get("COMMENT_DISPLAY"));
                    hasDispComments = true;
                }
                if (lp.get("COMMENT_NOT_DISPLAY") != null) {
                    hidComments.append(" ").append((String) lp.get("COMMENT_NOT_DISPLAY"));
                    hasHidComments = true;
                }

            }

            doc.add(CMLCField("concepts", allConceptLabels.toString(), true));
            doc.add(CMField("idConcepts", allConceptIds.toString(), true));
            // links and idPhrases are only added when the map has at least one linking phrase.
            if (haslinks) {
                doc.add(CMLCField("links", allLinkLabels.toString(), true));
                doc.add(CMField("idPhrases", allLinkIds.toString(), true));
            }

            if (hasDispComments) {
                doc.add(CMLCField("dispComment", dispComments.toString(), false));
            }
            if (hasHidComments) {
                doc.add(CMLCField("hidComment", hidComments.toString(), false));
            }
            // This is a second "words" field next to the one from findOrCreateDoc. It is not
            // stored and combines concept labels (with the file name), phrase labels and both
            // kinds of comment.
            doc.add(CMLCField("words", allConceptLabels.toString() + " " +
                    allLinkLabels.toString() + " " + dispComments.toString() + " " +
                    hidComments.toString(), false));

            // Only the property Documents are written here. doc itself is written by the caller
            // after annotations are added. The map's earlier ones go first; each gets its own
            // key "<rid>_pN", as writeIndex replaces Documents by key.
            if (CMIndex._indexProps)
                CMIndex.delete(new Term("origrid", doc.get("origrid")));
            // Keys follow the order of docs; for example, three propositions of a map with rid key
            // K get K_p0, K_p1 and K_p2. removeFields acts on the copy's own field list, so doc
            // keeps its rid.
            for (int i = 0; i < docs.size(); i++) {
                ((Document) docs.elementAt(i)).removeFields("rid");
                ((Document) docs.elementAt(i)).add(new Field("rid", doc.get("rid") + "_p" + i, Field.Store.YES, Field.Index.NOT_ANALYZED));
            }
            if (docs.size() > 0) {
                CMIndex.writeIndex(docs);
            }

        }
    }

    /**
     * This method creates calculates keywords relevance weights within
     * a concept map.
     */
    private void calculateKeywordsWeightsInConcepts(Document doc, ConceptMap cm, ResourceInfo cmRI) {

        // Gives each keyword of the map a weight and stores it in "vm-weights". It also stores the
        // keyword-to-keyword distances in "distances". Any exception is logged together with the
        // map's file name, and fields added before it stay on doc.
        try {
            double maximumWeight = 0f;
            Hashtable concepts = new Hashtable();

            XmlMapEncoder mapEncoder = new XmlMapEncoder(cm);
            XmlEncMapParser mapParser = new XmlEncMapParser(mapEncoder.getEncodedMap());

            // Labels are split on backspace, whitespace and punctuation. Each word gets (upstream
            // + downstream) * sqrt(1 / (depth + 1)), where depth is distanceToRoot + 1. For
            // example, a root concept with 3 downstream concepts passes 1 and gives each word 3 *
            // sqrt(1/2), about 2.12.
            String[] conceptLabels = mapParser.getConcepts();

            for (int i = 0; i < conceptLabels.length; i++) {
                String currentConceptLabel = conceptLabels[i];

                String[] upstreamNodes = mapParser.getUpstreamConcepts(i);
                int totalUpstreamNodes = (upstreamNodes == null ? 0 : upstreamNodes.length);

                String[] downstreamNodes = mapParser.getDownstreamConcepts(i);
                int totalDownstreamNodes = (downstreamNodes == null ? 0 : downstreamNodes.length);

                // The shortest path to the root includes the concept itself, so a root concept has
                // a distance of 0.
                int distanceToRoot = mapParser.getShortestPathToRoot(i).length - 1;
                double result = updateKeywordsWeight(
                        concepts, currentConceptLabel.split("[\b\\s\\p{Punct}]"),
                        distanceToRoot + 1, totalUpstreamNodes, totalDownstreamNodes);

                if (maximumWeight < result) {
                    maximumWeight = result;
                }
            }

            // calculates weights for resource information
            String resourceDescription = cmRI.getResourceName() + " " + cmRI.getResourceDescription();
            // The resource's name and description words get weight 0, but they still become
            // keywords in the tables below.
            double result = updateKeywordsWeight(
                    concepts, resourceDescription.split("[\b\\s\\p{Punct}]"),
                    0, 0, 0);
            if (maximumWeight < result) {
                maximumWeight = result;
            }
            StringBuffer valueMapText = new StringBuffer();
            int totalKeywords = 0;
            String[] keywords = new String[concepts.size()];
            Enumeration enm = concepts.keys();
            while (enm.hasMoreElements()) {
                String keyword = (String) enm.nextElement();
                keywords[totalKeywords++] = keyword;
                Double weight = (Double) concepts.get(keyword);
                // Weights are normalized by the largest one seen. When every weight is 0, that
                // largest value is Double.MIN_VALUE, so each weight becomes 0 rather than dividing
                // by zero.
                Double newWeight = new Double(weight.doubleValue() / maximumWeight);
                concepts.put(keyword, newWeight);
                // Stored as "word:weight" pairs joined by "|", in the Hashtable's enumeration
                // order.
                valueMapText.append(keyword).append(":").append(newWeight);
                if (enm.hasMoreElements()) {
                    valueMapText.append("|");
                }
            }
            doc.add(CMField("vm-weights", valueMapText.toString(), true));


            // calculates distance between keywords
            int[][] keywordsDistance = new int[totalKeywords][totalKeywords];
            calculateDistanceBetweenKeywords(keywords, keywordsDistance, cm, resourceDescription, mapParser);
            StringBuffer labels = new StringBuffer();
            StringBuffer distancesText = new StringBuffer();
            for (int i = 0; i < totalKeywords; i++) {
                labels.append(keywords[i]);
                if (i + 1 < totalKeywords) {
                    labels.append(",");
                }

                distancesText.append("|");
                for (int j = 0; j < totalKeywords; j++) {
                    distancesText.append(keywordsDistance[i][j]);
                    if (j + 1 < totalKeywords) {
                        distancesText.append(",");
                    }
                }
            }
            // The result is the keywords joined by commas, then "|" and one comma-separated row
            // per keyword. For two keywords a and b both in the description, it is
            // "a,b|2147483647,0|0,2147483647", because the diagonal keeps Integer.MAX_VALUE.
            labels.append(distancesText);
            doc.add(CMField("distances", labels.toString(), true));
        } catch (Exception e) {
            System.out.println("CONCEPT MAP: " + cm.getResourceInfoRef().getFilename());
            e.printStackTrace();
        }
    }

    private double updateKeywordsWeight(
            Hashtable concepts, String[] upstreamNodes, int distanceToRoot,
            int totalUpstreamNodes, int totalDownstreamNodes) {
        // Returns the largest running total among the words touched in this call, or
        // Double.MIN_VALUE when none is above it. The array passed as upstreamNodes holds the
        // words of one label, and empty words are skipped.
        double maximumWeight = Double.MIN_VALUE;
        for (int j = 0; j < upstreamNodes.length; j++) {
            String label = upstreamNodes[j].trim().toLowerCase();
            if (label.length() > 0) {
                double result =
                        1 * (totalUpstreamNodes + totalDownstreamNodes) * Math.sqrt((1.0 / (distanceToRoot + 1)));

                Double currentValue = (Double) concepts.get(label);
                Double updatedValue =
                        (currentValue == null ? new Double(result) : new Double(result + currentValue.doubleValue()));
                if (maximumWeight < updatedValue.doubleValue()) {
                    maximumWeight = updatedValue.doubleValue();
                }
                concepts.put(label, updatedValue);
            }
        }
        return maximumWeight;
    }

    private void calculateDistanceBetweenKeywords(
            String[] labels, int[][] keywordsDistance, ConceptMap cm, String resourceDescription,
            XmlEncMapParser mapParser) {
        try {
            String[] conceptLabels = mapParser.getConcepts();
            // -1 marks a concept pair whose distance has not been computed yet.
            // calculateDistanceBetweenConcepts uses it as a cache.
            int[][] distances = new int[conceptLabels.length][conceptLabels.length];
            for (int i = 0; i < distances.length; i++) {
                for (int j = 0; j < distances.length; j++) {
                    distances[i][j] = -1;
                }
            }

            for (int i = 0; i < labels.length; i++) {
                String keyword1 = labels[i];
                for (int j = 0; j < labels.length; j++) {
                    int distance = Integer.MAX_VALUE;
                    String keyword2 = labels[j];
                    if (i != j) {
                        // Both keywords in the name or description gives 0. The test is a
                        // substring match, so "cat" also matches "category".
                        if (resourceDescription.indexOf(keyword1) >= 0 &&
                                resourceDescription.indexOf(keyword2) >= 0) {
                            distance = 0;
                        } else if (resourceDescription.indexOf(keyword1) >= 0) {
                            int minDistance = Integer.MAX_VALUE;
                            for (int k = 0; k < conceptLabels.length; k++) {
                                if (conceptLabels[k].toLowerCase().indexOf(keyword2) >= 0) {
                                    int currentDistance = mapParser.getShortestPathToRoot(k).length;
                                    if (currentDistance < minDistance) {
                                        minDistance = currentDistance;
                                    }
                                }
                            }
                            distance = minDistance;
                        } else {
                            // Otherwise the distance is the smallest pairwise concept distance
                            // over every concept containing the first keyword and every concept
                            // containing the second.
                            for (int k = 0; k < conceptLabels.length; k++) {
                                if (conceptLabels[k].toLowerCase().indexOf(keyword1) >= 0) {
                                    int minDistance = Integer.MAX_VALUE;
                                    for (int m = 0; m < conceptLabels.length; m++) {
                                        if (conceptLabels[m].toLowerCase().indexOf(keyword2) >= 0) {
                                            calculateDistanceBetweenConcepts(distances, k, m, mapParser);
                                            if (distances[k][m] < minDistance) {
                                                minDistance = distances[k][m];
                                            }
                                        }
                                    }
                                    if (minDistance < distance) {
                                        distance = minDistance;
                                    }
                                }
                            }
                        }
                    }
                    // Keeps the larger value. Cells start at 0, so each cell ends up holding the
                    // computed distance, and Integer.MAX_VALUE when i equals j.
                    if (keywordsDistance[i][j] < distance) {
                        keywordsDistance[i][j] = distance;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("CONCEPT MAP: " + cm.getResourceInfoRef().getFilename());
            e.printStackTrace();
        }
    }

    private void calculateDistanceBetweenConcepts(int[][] distanceBetweenConcepts, int i, int j, XmlEncMapParser mapParser) {
        // Computes each pair once and stores it in both cells, so later calls for either order
        // reuse it.
        if (distanceBetweenConcepts[i][j] < 0) {
            if (i == j) {
                distanceBetweenConcepts[j][i] = distanceBetweenConcepts[i][j] = 0;
            } else {
                int distance = Integer.MAX_VALUE;
                Vector v1 = mapParser.getIndexesToRoot(i);
                Vector v2 = mapParser.getIndexesToRoot(j);
                Vector vx = null;
                // When exactly one concept has a single root path and the other has several, the
                // distance is the shortest of the other's paths minus one.
                if ((v1.size() == 1 & v2.size() > 1)) {
                    vx = v2;
                } else if ((v2.size() == 1 & v1.size() > 1)) {
                    vx = v1;
                }
                if (vx != null) {
                    for (int k = 0; k < vx.size(); k++) {
                        int[] pth = (int[]) vx.get(k);
                        int currentDistance = pth.length - 1;
                        if (currentDistance < distance) {
                            distance = currentDistance;
                        }
                    }
                } else {
                    // Otherwise, for every pair of paths, the first index shared at positions x
                    // and y gives x + y. For example, paths {4,2,0} and {5,2,0} share 2 at
                    // positions 1 and 1, giving 2. If nothing is shared, the value stays
                    // Integer.MAX_VALUE.
                    for (int k = 0; k < v1.size(); k++) {
                        int[] pth1 = (int[]) v1.get(k);
                        for (int m = 0; m < v2.size(); m++) {
                            int[] pth2 = (int[]) v2.get(m);
                            int add = 0;
                            for (int x = 0; x < pth1.length; x++) {
                                for (int y = 0; y < pth2.length; y++) {
                                    if ((pth1[x] == pth2[y])) {
                                        add = x + y;
                                        if (distance > add) {
                                            distance = add;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                distanceBetweenConcepts[j][i] = distanceBetweenConcepts[i][j] = distance;
            }
        }
    }

    /**
     * Creates a new Document with fields initialized with respect to the given ResourceInfo.
     *
     * @param ri resource being indexed
     * @param shouldBeImaged true if the resource is to be marked as used
     * @return a new Document with fields initialized with respect to the given ResourceInfo,
     *         or null if it could not be created
     */
    private synchronized Document findOrCreateDoc(ResourceInfo ri, boolean shouldBeImaged) {
        // Builds a new Document for each call; nothing is looked up in the index. Any exception is
        // logged and returns null, and every caller checks for that.
        String s = "DocumentBuilder::findOrCreateDoc: ";
        ResourceReader rr = null;
        try {
            Document doc = new Document();
            // Colons in the server id become the letter a before it is used in sid and the rid
            // key. For example, "ab:cd" becomes "abacd".
            String sid = ri.getCachedServerId().toString().replace(':', 'a');
            String pid = ri.getCachedProjectId().toString();
            String rid = ri.getResourceId().toString();
            // ID Fields
            doc.add(new Field("sid", sid, Field.Store.YES, Field.Index.NOT_ANALYZED));
            doc.add(new Field("pid", pid, Field.Store.YES, Field.Index.NOT_ANALYZED));
            // rid holds the unique key from generateUniqueKey. origrid keeps the plain resource
            // id, which indexConceptMap uses to delete earlier proposition Documents.
            doc.add(new Field("rid", CMIndex.generateUniqueKey(sid, pid, rid), Field.Store.YES, Field.Index.NOT_ANALYZED));
            doc.add(new Field("origrid", rid, Field.Store.YES, Field.Index.NOT_ANALYZED));
            String urlStr = PrivServer.getPrivServer().getURLString(ri);

            System.out.println(s + "The \"url\" and \"shorturl\" fields will contain " + urlStr);
            doc.add(new Field("url", urlStr, Field.Store.YES, Field.Index.NOT_ANALYZED));
            doc.add(new Field("shorturl", urlStr, Field.Store.YES, Field.Index.NOT_ANALYZED));
            boolean everyoneCanRead = false;

            // Uses the cached ACL answer when it has one for the project. Otherwise it asks
            // whether the guest/guest credentials may read it. Any failure, including code 55,
            // leaves p null and marks the Document hidden.
            if (CMIndex.masterAcl.hasReadData(ri.getCachedProjectId())) {
                everyoneCanRead = CMIndex.masterAcl.everyoneCanRead(ri.getCachedProjectId());
            } else {
                Vector guests = new Vector();
                guests.addElement("guest");
                guests.addElement("guest");
                Vector cplist = new Vector();
                cplist.addElement(guests);
                Principal p = null;
                try {
                    p = NewCmapACLManager.checkPermission(cplist, "read",
                            ri.getCachedProjectId());
                } catch (ResioXcp xcp) {
                    if (xcp.getCode() != 55) {
                        GeneralUtils.log("Error getting view permissions on resource " + ri.getResourceName() + " " + xcp.getMessage(),
                                "DB::findOrCreateDoc");
                        xcp.printStackTrace();
                    } else {
                        GeneralUtils.log("Resource " + ri.getResourceName() + " not viewable by guest,guest",
                                "DB::findOrCreateDoc");
                    }

                }
                everyoneCanRead = p != null;
            }
            if (everyoneCanRead) {
                doc.add(CMLCField("readStatus", "visible", true));
            } else {
                doc.add(CMLCField("readStatus", "hidden", true));
            }

            _allWords += " " + ri.getResourceDescription();
            doc.add(CMLCField("desc", ri.getResourceDescription(), true));

            _allWords += " " + ri.getResourceName();
            // The title is indexed twice, once with its case kept and once lowercased.
            doc.add(CMField("title", ri.getResourceName(), true));
            _allWords += " " + ri.getResourceName();
            doc.add(CMLCField("title", ri.getResourceName(), true));
            _allWords += " " + ri.getResourceCreator();
            doc.add(CMLCField("creator", ri.getResourceCreator(), true));
            _allWords += " " + ri.getResourceOwner();
            doc.add(CMLCField("owner", ri.getResourceOwner(), true));

            // Author and e-mail come from the "cmap author" and "cmap email" entries of ri. The
            // author is also added to _allWords.
            String author = (String) ri.get("cmap author");
            if (author != null) {
                _allWords += " " + author;
                doc.add(CMField("author", author, true));
            }

            String email = (String) ri.get("cmap email");
            if (email != null) {
                doc.add(CMField("authorEmail", email, false));
            }

            String locale = ri.getLocale().toString();
            if (locale != null) {
                doc.add(CMField("locale", locale, false));
            }

            if (ri.getTimeResourceAddedRef() != null) {
                ExtDate ed = ri.getTimeResourceAddedRef();
                // Dates are indexed at minute resolution as 12-digit year-to-minute strings that
                // sort in time order. They are not stored.
                doc.add(new Field("created", DateTools.dateToString(ed, DateTools.Resolution.MINUTE), Field.Store.NO, Field.Index.NOT_ANALYZED));
            }
            if (ri.getTimeResourceModifiedRef() != null) {
                ExtDate ed = ri.getTimeResourceModifiedRef();
                doc.add(new Field("modified", DateTools.dateToString(ed, DateTools.Resolution.MINUTE), Field.Store.NO, Field.Index.NOT_ANALYZED));
            }
            String ts = DateTools.dateToString(new Date(), DateTools.Resolution.MINUTE);
            doc.add(new Field("addtime", ts, Field.Store.NO, Field.Index.NOT_ANALYZED));

            ObjectId pid2 = ri.getCachedProjectId();
            ObjectId rid2 = ri.getResourceId();
            // getParentIds returns space-separated folder ids, and each becomes its own
            // exact-match "parents" field.
            String parents = getParentIds(pid2, rid2);
            StringTokenizer st = new StringTokenizer(parents);
            while (st.hasMoreTokens()) {
                doc.add(new Field("parents", st.nextToken().trim(), Field.Store.YES, Field.Index.NOT_ANALYZED));
            }
            String kmp = getKMP(pid2, rid2);
            doc.add(CMField("knowledgeModelPath", kmp, false));
            String fp = getFP(pid2, rid2);
            doc.add(new Field("folderPath", fp, Field.Store.YES, Field.Index.NOT_ANALYZED));
            // On a remote server the server's name is stored; otherwise the fixed name "My Cmaps"
            // is used.
            if (PrivServer.getPrivServer().isRemote()) {

                doc.add(CMField("server", PrivServer.getPrivServer().getServerName(), true));
            } else {
                doc.add(CMField("server", "My Cmaps", true));
            }


            if (shouldBeImaged) {
                doc.add(CMField("resourceUsed", "x", false));
            } else {
                doc.add(CMField("resourceNotUsed", "x", false));
            }
            // The thumbnail is stored as Base64 but not indexed. hasThumbnail is indexed so that
            // searches can filter on whether an image exists.
            byte[] imageData = PrivServer.getPrivServer().getThumbnail(ri.getResourceId());
            if (imageData != null) {
                String imageDataStr = Base64Transcoders.convertByteArrayToB64String(imageData);
                doc.add(new Field("thumbnail", imageDataStr, Field.Store.YES, Field.Index.NO));
                doc.add(new Field("hasThumbnail", "x", Field.Store.NO, Field.Index.NOT_ANALYZED));
            }

            String keywords = "";
            Enumeration enum2 = ri.getKeywords().elements();
            while (enum2.hasMoreElements()) {
                String keyword = (String) enum2.nextElement();
                keywords += " " + keyword;
            }

            _allWords = _allWords + " " + keywords;
            // words and keywords are lowercased and not stored. keywords starts with a space
            // before each entry.
            doc.add(CMLCField("words", _allWords, false));
            doc.add(CMLCField("keywords", keywords, false));

            return doc;
        } catch (Exception e) {
            if (ri != null) {
                System.out.println("DocumentBuilder::findOrCreateDoc::Error creating indexing document for resource "
                        + ri.getResourceName() + " " + e);
            } else {
                System.out.println("DocumentBuilder::findOrCreateDoc::Error creating indexing document with null resourceinfo " + e);
            }
            return null;
        }
    }

    /**
     * Returns a ResourceReader for the given Resource
     *
     * @param sid The id of the server containing the given Resource
     * @param pid The id of the project containing the given Resource
     * @param rid The id of the given Resource
     */
    public static final synchronized ResourceReader getResourceReader(
            ObjectId sid, ObjectId pid, ObjectId rid) {
        // sid only appears in the log message; the lookup uses pid and rid. Returns null when the
        // reader cannot be obtained.
        try {
            ResourceReader rr = PrivServer.getPrivServer().getResourceReader(pid, rid);
            if (rr == null) {
                System.out.println("Could not get resource reader for "
                        + pid + ", " + rid);
            }
            return rr;
        } catch (ResioXcp xcp) {
            System.out.println("Error getting resource on builtin server " + xcp);
            System.out.println("Could not get resource reader for "
                    + sid + ", " + pid + ", " + rid);
            xcp.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a ResourceReader for the given Resource
     *
     * @param ri Resource info for a resource in the index of which
     */
    private synchronized ResourceReader getResourceReader(ResourceInfo ri) {
        return getResourceReader(ri, "", false);
    }

    private synchronized ResourceReader getResourceReader(ResourceInfo ri, boolean retrieveLocally) {
        return getResourceReader(ri, "", retrieveLocally);
    }

    /**
     * Returns a ResourceReader for the given Resource
     *
     * @param ri     Resource info for a resource in the index of which
     * @param suffix suffix within the resource to retrieve
     */
    public final synchronized ResourceReader getResourceReader(ResourceInfo ri, String suffix) {
        return getResourceReader(ri, suffix, false);
    }

    /**
     * private method to get resource readers
     * @param ri
     * @param suffix resource name suffix
     * @param getLocally if true, a local resource reader is returned, which
     * means the resource must be indexed on this server
     * @return resource reader for given resource
     */
    private static synchronized ResourceReader getResourceReader(ResourceInfo ri, String suffix, boolean getLocally) {
        // getLocally asks PrivServer for a reader on this server, which the external converters
        // need. Every failure returns null after logging.
        try {
            ResourceReader rr = PrivServer.getPrivServer().getResourceReader(
                    ri.getCachedProjectId(),
                    ri.getResourceId(), suffix, getLocally);


            if (rr == null) {
                System.out.println("Could not get resource reader for "
                        + ri.getCachedProjectId() + ", " + ri.getResourceId());
            }
            return rr;
        } catch (ResioXcp xcp) {
            System.out.println("CMIndex.getResourceReader throwing error "
                    + xcp);
            return null;
        }
    }

    /**
     * Adds a ConceptMap into the index database
     *
     * @param ri resource info for the given CoceptMap
     * @param doc Document to which we add the content of the given ConceptMap
     */
    private void addConceptMap(ResourceInfo ri, Document doc) {
        addConceptMap(ri, doc, false, false);
    }

    /**
     * Adds a ConceptMap into the index database
     *
     * @param ri resource info for the given CoceptMap
     * @param doc Document to which we add the content of the given ConceptMap
     */
    private void addConceptMap(ResourceInfo ri, Document doc, boolean isTemplate, boolean isMom) {
        // Reads the ConceptMap, adds the type markers, the map content and the annotations, then
        // writes doc once at the end. A failed read, null reader or null doc is only logged.
        if (doc != null) {
            GeneralUtils.log("Building document for " + ri.getResourceName(),
                    "DB::addConceptMap");
            ConceptMap cm = null;
            ResourceReader rr = getResourceReader(ri);
            if (rr != null) {
                try {
                    cm = (ConceptMap) rr.readResource();
                } catch (Exception exc) {
                    System.out.println("CMIndex.addConceptMap: Caught an exception reading resource from "
                            + rr + " : " + exc);
                    exc.printStackTrace();
                } catch (Throwable t) {
                    // Any Throwable, such as running out of memory while reading, leaves cm null,
                    // so nothing is written.
                    System.out.println("Ran out of memory reading concept map resource " + t);
                    t.printStackTrace();
                }

                if (cm != null) {

                    String sid = doc.get("sid");
                    String pid = doc.get("pid");
                    String rid = doc.get("rid");



                    /**
                     * Add topology element if requested
                     */
                    if (CMIndex.generateTopologicalValues()) {
                        // Each topology feature becomes a stored field named by its key. This
                        // happens only when CMIndex asks for topological values.
                        Map features = TopologicalTaxonomy.getFeatureTable(cm);
                        Set keys = features.entrySet();
                        Iterator ki = keys.iterator();
                        while (ki.hasNext()) {
                            Map.Entry me = (Map.Entry) ki.next();
                            doc.add(CMField((String) me.getKey(), (String) me.getValue(), true));
                        }
                    }

                    ObjectId csid = ri.getCachedServerId();
                    ObjectId cpid = ri.getCachedProjectId();
                    ObjectId crid = ri.getResourceId();

                    // A template with a sourceOntology reference is marked specializedTemplate and
                    // stores the ontology id, plus ontologyType when that entry is a String. Other
                    // templates get a plain "template" marker.
                    if (isTemplate) {
                        ResourceReference sourceOntRef = (ResourceReference) ri.get("sourceOntology");
                        if (sourceOntRef != null) {
                            doc.add(CMField("specializedTemplate", "x", false));
                            doc.add(CMField("sourceOntology", sourceOntRef.getResourceId().toString(), true));
                            Object otYpe = ri.get("ontologyType");
                            if (otYpe != null) {
                                if (otYpe instanceof String) {
                                    doc.add(CMField("ontologyType", ri.get("ontologyType").toString(), true));
                                } else {
                                    System.out.println("Indexing a template and we have ontologyType, but it is " + otYpe);
                                }
                            }
                        } else {
                            doc.add(CMField("template", "x", false));
                        }
                    } else if (isMom) {
                        doc.add(CMField("mom", "x", false));
                    } else {
                        doc.add(CMField("cmap", "x", false));
                    }
                    // Map content is added before the annotations, and writeIndex comes last, so
                    // the written Document holds both.
                    indexConceptMap(doc, cm, ri.getResourceName(), ri);
                    try {
                        PrivServer.getPrivServer().getRootFolderId();
                    } catch (ResioXcp xcp) {
                        System.out.println("Error getting priv server " + xcp);
                        new ObjectId();
                    }
                    indexAnnotations(rr, cm, doc);


                    CMIndex.writeIndex(doc);
                } else {
                    System.out.println("Concept map was null, so we can't add it to the index");
                }
            } else {
                System.out.println("Resource reader was null, so we can't add cmap to index");
            }

        } else {
            System.out.println("Document was null so we can't add it to the index");
        }
    }

    public static final AnnotateGraphicalEntity cleanUpAnnotateEntity(AnnotateEntity entity, ObjectId resourceId) {
        // Refreshes the hashtables of an entity and of its selected graphical representation and
        // returns that representation. On an exception it returns whatever had been assigned,
        // which is null if the cast failed.
        AnnotateGraphicalEntity selectedGraphicalRep = null;
        try {
            selectedGraphicalRep =
                    (AnnotateGraphicalEntity) entity.getSelectedGraphicalRepRef();
            selectedGraphicalRep.updateHashtable();
            entity.updateHashtable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedGraphicalRep;
    }

    private void indexAnnotations(ResourceReader rr, ConceptMap cmap, Document doc) {
        // Annotations live in a secondary reader keyed "Annotations". Without one, nothing is
        // added.
        ResourceReader annotationsRR = (ResourceReader) rr.getSecondaryResourceReaders().get("Annotations");

        if (annotationsRR == null) {
            return;
        }

        Annotations annotations = null;

        try {
            annotations = (Annotations) annotationsRR.readResource();
            Enumeration ge = annotations.getAnnotationRefs();

            while (ge.hasMoreElements()) {

                Object obj = ge.nextElement();

                if (obj instanceof AnnotateGraphicalEntity) {

                    AnnotateGraphicalEntity agr = (AnnotateGraphicalEntity) obj;

                    AnnotateEntity annotation = (AnnotateEntity) agr.getEntityRef();

                    String author = annotation.getAuthorText();
                    // Strips the "by:" and "e-mail:" labels before indexing. Each annotation
                    // becomes one unstored lowercase "annotation" field of author, e-mail and
                    // text.
                    author = author.replaceFirst("by:", "");
                    String email = annotation.getEmailText();
                    email = email.replaceFirst("e-mail:", "");


                    doc.add(CMLCField("annotation", author + " " + email + " " + annotation.getAnnotationText(),
                            false));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the resource through a proxy connection and keeps only its first line. It waits up to
     * about ten 10 ms sleeps for the first bytes, then reads while data is available.
     */
    private String getURLString(ResourceInfo ri) {
        BufferedInputStream is = null;
        String result = "";
        URL aURL = null;
        try {
            ResourceReader rr = this.getResourceReader(ri, true);
            if (rr != null) {
                aURL = rr.getURLToResource();
                URLConnection aConn = URLProxyConn.openConnection(aURL);
                if (aConn != null) {
                    is = new BufferedInputStream(aConn.getInputStream());
                    int rCount = 0;
                    while (is.available() <= 0) {
                        try {
                            Thread.sleep(10);
                            rCount++;
                            if (rCount >= 10) {
                                break;
                            }
                        } catch (Exception ex) {
                        }
                    }
                    String buf = null;
                    int av = is.available();
                    while (av != 0) {
                        byte b[] = new byte[av];
                        is.read(b, 0, av);
                        result += new String(b);
                        try {
                            Thread.sleep(10);
                        } catch (Exception ters) {
                        }
                        av = is.available();
                    }
                    // Cuts at the first LF and then at the first CR, so "abc\r\ndef" ends as
                    // "abc".
                    int newI = result.indexOf('\n');
                    if (newI != -1) {
                        result = result.substring(0, newI);
                    }
                    int newI2 = result.indexOf('\r');
                    if (newI2 != -1) {
                        result = result.substring(0, newI2);
                    }
                }
            }
        } catch (IOException exc) {
            exc.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                System.out.println("Exception trying to addURL " + e);
            }
        }
        return result;
    }

    private synchronized void addURL(ResourceInfo ri, Document doc) {
        if (doc != null) {
            // Only marker fields are added for URL, HTML, XML and plain text resources. No page
            // content is read.
            doc.add(CMField("text", "x", false));
            doc.add(CMField("url", "x", false));
            CMIndex.writeIndex(doc);
        }
    }

    private static String getPageText(URL url, ResourceInfo ri) {
        String text = "";
        return text;
    }

    /** adds an HTML document to the index */
    private void addHTML(ResourceInfo ri, Document doc) {
        if (doc != null) {
            doc.add(CMField("text", "x", false));
            doc.add(CMField("html", "x", false));
            CMIndex.writeIndex(doc);
        }
    }

    /** adds an XML document to the index */
    private void addXML(ResourceInfo ri, Document doc) {
        if (doc != null) {
            doc.add(CMField("text", "x", false));
            doc.add(CMField("xml", "x", false));
            CMIndex.writeIndex(doc);
        }
    }

    /** adds a text document to the index */
    private void addText(ResourceInfo ri, Document doc) {
        if (doc != null) {
            doc.add(CMLCField("text", "x", false));
            doc.add(CMLCField("plain", "x", false));
            CMIndex.writeIndex(doc);
        }
    }

    /** adds a project to the index */
    private void addProject(Document doc) {

        if (doc != null) {
            doc.add(CMField("project", "x", false));
            CMIndex.writeIndex(doc);
        }
    }

    /** adds a knowledge model to the index */
    private void addKnowledgeModel(Document doc) {
        if (doc != null) {
            doc.add(CMField("project", "x", false));
            doc.add(CMField("knowledgeModel", "x", false));
            CMIndex.writeIndex(doc);
        }
    }

    /**
     * Copies share the same Field objects as doc; fields are skipped by name. For example, "title"
     * is copied but "in" is dropped.
     */
    private static Document copyFields(Document doc, String[] excludedFields) {
        Document copy = new Document();

        List l = doc.getFields();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            Field f = (Field) i.next();
            boolean contin = false;
            for (int n = 0; n < excludedFields.length; n++) {
                if (f.name().equals(excludedFields[n])) {
                    contin = true;
                }
            }
            if (!contin) {
                copy.add(f);
            }
        }
        return copy;
    }

    /**
     * Adds the Document to the index with a "soup" field
     *
     * @param ri resource info for the resource
     * @param doc Document to add
     */
    private void addSoup(ResourceInfo ri, Document doc) {
        if (doc != null) {
            Vector vList = new Vector();

            // Written through the list form of writeIndex as a one-element Vector.
            doc.add(CMField("soup", "x", false));
            vList.add(doc);

            CMIndex.writeIndex(vList);
        }
    }

    /** add field that indicates this resource is an alias*/
    private void addAlias(Document doc) {
        if (doc != null) {
            doc.add(CMField("alias", "x", false));
            CMIndex.writeIndex(doc);
        }
    }

    /** add field that indicates this resource is contained inside another */
    private void addMOM(Document doc) {
        if (doc != null) {
            doc.add(CMField("mom", "x", false));
            CMIndex.writeIndex(doc);
        }
    }

    /** Adds a discussion thread message generated in this site. */
    private void addMessage() {
        // Takes the message id, user, subject, text and thread ResourceInfo from the event.
        this.addMessage(_evt._msgId, _evt._userName, _evt._subject, _evt._messageText, _evt._dtResourceInfo);
    }

    /** Adds a message in the given discussion thread */
    private void addMessage(String id, String user, String subject, String text, ResourceInfo ri) {
        // create doc
        Document doc = new Document();

        // m id
        doc.add(CMField("msgid", id, false));

        // user

        doc.add(CMField("creator", user, true));
        // subject
        doc.add(CMLCField("subject", subject, true));
        // The subject fills name, title and subject. The words field combines user, subject and
        // text.
        doc.add(CMField("name", subject, true));
        doc.add(CMLCField("title", subject, true));
        doc.add(CMLCField("desc", "A discussion thread message from " + user, true));

        // mt
        doc.add(CMLCField("mimeType", "x-cdt/x-mbx", true));
        // words
        doc.add(CMLCField("words", user + " " + subject + " " + text, false));
        // dt ids

        String sid = ri.getCachedServerId().toString();
        String pid = ri.getCachedProjectId().toString();
        String rid = ri.getResourceId().toString();

        // Unlike findOrCreateDoc, the server id keeps its colons here and the id fields are
        // analyzed. All messages of one thread share the same rid key; only msgid tells them
        // apart.
        doc.add(CMField("sid", sid, true));
        doc.add(CMField("pid", pid, true));
        doc.add(CMField("rid", CMIndex.generateUniqueKey(sid, pid, rid), true));
        doc.add(CMField("origrid", rid, true));
        // join field
        doc.add(CMField("dtmsg", "x", false));

        // write the idx
        CMIndex.writeIndex(doc);
    }

    /**
     * Indexes a discussion thread and, on a remote server, its messages.
     *
     * @param ri
     * @param doc
     */
    private void addDiscussionThread(ResourceInfo ri, Document doc) {
        if (doc != null) {
            // The thread's own Document is written before its messages are read.
            doc.add(CMField("discussionThread", "x", false));
            CMIndex.writeIndex(doc);
            // Only a remote server reads the thread, using the guest credentials, and indexes each
            // message as its own Document. An exception stops the remaining messages, but the
            // thread Document is already written.
            if (PrivServer.getPrivServer().isRemote()) {
                LocalDTProxy dtProxy = new LocalDTProxy();
                try {
                    DiscussionThread dt = dtProxy.getDiscussionThread(ri.getCachedProjectId(),
                            ri.getResourceId(), "guest", "guest");
                    MessageHeader[] msgHeaders = dt.getHeaders(null);
                    if (msgHeaders != null) {
                        for (int u = 0; u < msgHeaders.length; u++) {
                            String mid = msgHeaders[u].getMsgId();
                            addMessage(mid, msgHeaders[u].getSender().getFullName(),
                                    msgHeaders[u].getSubject(),
                                    dt.getMessage(mid, false).getMessage(), ri);
                        }
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds a CmapStyleSheet into the index database
     * @param doc Document of the CmapStyleSheet
     */
    private void addStyleSheet(Document doc) {
        if (doc != null) {
            // Like the other marker methods below, only one "x" marker field is added before the
            // Document is written.
            doc.add(CMField("styleSheet", "x", false));
            CMIndex.writeIndex(doc);
        }
    }

    private void addStyleSheetGroup(Document doc) {
        if (doc != null) {
            doc.add(CMField("styleSheetGroup", "x", false));
            CMIndex.writeIndex(doc);
        }
    }

    /** adds an image to the index */
    private void addImage(Document doc) {
        if (doc != null) {
            doc.add(CMField("image", "x", false));
            CMIndex.writeIndex(doc);
        }
    }

    /** adds a movie to the index */
    private void addMovie(Document doc) {
        if (doc != null) {
            doc.add(CMField("movie", "x", false));
            CMIndex.writeIndex(doc);
        }
    }

    /** adds an audio clip to the index */
    private void addAudio(Document doc) {
        if (doc != null) {
            doc.add(CMField("audio", "x", false));
            CMIndex.writeIndex(doc);
        }
    }

    /**
     * adds an indication in the Document that the ResourceInfo object
     * represents an unknown resource type.
     *
     * @param doc Document into which to write the type info
     */
    private void addUnknown(Document doc) {
        if (doc != null) {
            doc.add(CMField("unknown", "x", false));
            CMIndex.writeIndex(doc);
        }
    }

    /**
     * Returns the folder ids with a space before each. Returns an empty string when the path
     * cannot be read.
     */
    private static String getParentIds(ObjectId pid, ObjectId rid) {
        String result = "";
        try {
            Vector ids = PrivServer.getPrivServer().getFolderIdPathToResource(pid, rid);
            Enumeration idEnum = ids.elements();
            while (idEnum.hasMoreElements()) {
                ObjectId nextId = (ObjectId) idEnum.nextElement();
                result += " " + nextId.toString();
            }
        } catch (ResioXcp xcp) {
            System.out.println("Caught an exception getting parent ids " + xcp);
        }
        return result;
    }

    private static String getKMP(ObjectId pid, ObjectId rid) {
        String result = "";
        try {
            Vector folders = PrivServer.getPrivServer().getKnowledgeModelPathToResource(pid, rid);
            // Reads the list from its end to its start, adding a separator after each name. For
            // example, ["b","a"] becomes "a/b/" on a system using "/".
            for (int ts = folders.size() - 1; ts >= 0; ts--) {
                String str = (String) folders.get(ts);
                result += str + File.separator;
            }
        } catch (ResioXcp xcp) {
            System.out.println("Caught an exception getting kmp " + xcp);
        }
        return result;
    }

    private static String getFP(ObjectId pid, ObjectId rid) {
        String result = "";
        try {
            Vector folders = PrivServer.getPrivServer().getResourceInfoPathToResource(pid, rid);
            // Reads the list from its end to its start, adding a separator before each name. For
            // example, infos named "b" and "a" give "/a/b".
            for (int ts = folders.size() - 1; ts >= 0; ts--) {
                ResourceInfo elem = (ResourceInfo) folders.get(ts);
                result += File.separator + elem.getResourceName();
            }
        } catch (ResioXcp xcp) {
            System.out.println("Caught an exception getting kmp " + xcp);
        }
        return result;
    }

    /**
     * Check to see if this attempt has not yet reached
     * the threshold.  Do not call this until the build
     * has been tried once.
     * @return true if the document builder should attempt
     * to build the document in the index again
     */
    public final boolean attemptAgain() {
        // Counts this call first, so the first three calls return true and the fourth returns
        // false.
        _attempts++;
        return _attempts <= MAX_ATTEMPTS;
    }
}
