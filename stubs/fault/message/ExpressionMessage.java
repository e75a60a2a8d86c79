/*
 * Stand-in for the alert system's message classes (not available here), carried on the
 * com.tibco.tibrv bus stand-in: one
 * criterion of a search, "left operator right", e.g. SERVICE_ID EQUALS 72976A/DS3.
 */
package fault.message;

import com.tibco.tibrv.TibrvMsg;

public class ExpressionMessage implements Message {

	public enum ExpressionType { CRITERIA }

	public enum ExpressionOperator { EQUALS }

	private long id;
	private String expressionName;
	private ExpressionType type;
	private String leftOperand;
	private ExpressionOperator operator;
	private String rightOperand;

	public void setId(long id) { this.id = id; }
	public void setExpressionName(String expressionName) { this.expressionName = expressionName; }
	public void setType(ExpressionType type) { this.type = type; }
	public void setLeftOperand(String leftOperand) { this.leftOperand = leftOperand; }
	public void setOperator(ExpressionOperator operator) { this.operator = operator; }
	public void setRightOperand(String rightOperand) { this.rightOperand = rightOperand; }

	@Override
	public TibrvMsg toTibrvMsg() {
		TibrvMsg msg = new TibrvMsg();
		msg.add("id", id);
		msg.add("name", expressionName);
		msg.add("type", String.valueOf(type));
		msg.add("left", leftOperand);
		msg.add("operator", String.valueOf(operator));
		msg.add("right", rightOperand);
		return msg;
	}
}
