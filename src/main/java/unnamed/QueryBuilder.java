/*
 * Builds a query string by appending fragments in call order to a StringBuffer, adding no quoting
 * and no spaces except around AND and OR. For example
 * append("age").lessThan(5).and().append("name").equalTo("'x'") gives age<5 AND name='x'; values
 * are joined by string concatenation, so null becomes null.
 */
package unnamed;

public class QueryBuilder {

	private StringBuffer buffer = null;
	
	public QueryBuilder() {
		buffer = new StringBuffer();
	}
	
	public QueryBuilder append(String string) {
		buffer.append(string);
		return this;
	}
	
	public QueryBuilder lessThan(Object object) {
		buffer.append("<" + object);
		return this;
	}

	public QueryBuilder lessOrEqual(Object object) {
		buffer.append("<=" + object);
		return this;
	}

	public QueryBuilder equalTo(Object object) {
		buffer.append("=" + object);
		return this;
	}

	public QueryBuilder and() {
		buffer.append(" AND ");
		return this;
	}

	public QueryBuilder or() {
		buffer.append(" OR ");
		return this;
	}

	public  QueryBuilder openParen() {
		buffer.append("(");
		return this;
	}

	public QueryBuilder closeParen() {
		buffer.append(")");
		return this;
	}
	
	/**
	 * Does not reset the buffer, so further appends extend the same query.
	 */
	public String build() {
		return buffer.toString();
	}
	
	
	@Override
	public String toString() {
		return buffer.toString();
	}
	

}
