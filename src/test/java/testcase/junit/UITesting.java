/*
 * Declares one addComment method whose body is empty, so calling it does nothing.
 */
package testcase.junit;

public class UITesting {

	public void addComment(String commentText) {
	}

}
