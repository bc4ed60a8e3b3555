// Stand-in for the host program's nlk.annotate.AnnotateEntity: plain, only the members the modules call.
package nlk.annotate;

import nlk.base.Entity;

/**
 * An annotation: its author line ("by: ..."), e-mail line ("e-mail: ...") and text.
 */
public class AnnotateEntity extends Entity {
	protected String _authorText = "";
	protected String _emailText = "";
	protected String _annotationText = "";

	public AnnotateEntity(String authorText, String emailText, String annotationText) {
		super();
		_authorText = authorText;
		_emailText = emailText;
		_annotationText = annotationText;
	}

	public String getAuthorText() {
		return _authorText;
	}

	public String getEmailText() {
		return _emailText;
	}

	public String getAnnotationText() {
		return _annotationText;
	}
}
