/**
 * Stub mapping calls: all three methods have empty bodies.
 */
class map_file
{
    public void map_file_readonly(String path)
    {
    }

    public void unmap_file()
    {

    }

    public void map_file_readwrite(String path)
    {

    }

}
