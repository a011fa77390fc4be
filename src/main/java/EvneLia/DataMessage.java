package EvneLia;

public class DataMessage {
    private String _Tag;
    private Object _data;
	
	public DataMessage()
	{
		
	}

	public void setTag( String tag )
	{
		_Tag = tag;
	}
	
	public String getTag()
	{
		return _Tag;
	}
	
	public void setData( Object data )
	{
		_data = data;
	}
	
	public Object getData()
	{
		return _data;
	}
}
